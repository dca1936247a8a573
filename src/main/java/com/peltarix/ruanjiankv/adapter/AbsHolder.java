/*
 * Caches an item's child views by id, so a view that has been found once is not searched for again
 * in this holder.
 */
package com.peltarix.ruanjiankv.adapter;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class AbsHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> mViews;
    private View mView;

    public AbsHolder(View itemView) {
        super(itemView);
        mViews = new SparseArray<>();
        mView = itemView;
    }

    /**
     * 通过id获取view
     */
    public <T extends View> T findViewById(int id) {
        View rView = mViews.get(id);

        // A missing id stores null, and a null counts as a cache miss, so that id is searched
        // again on every call.
        if (rView == null) {
            rView = mView.findViewById(id);
            mViews.put(id,rView);
        }
        return (T)rView;
    }
}
