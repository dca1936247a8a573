/*
 * Supplies ViewPager2 with one page per fragment in the list, each page a freshly inflated copy of
 * the browser layout. The fragments only set the page count and are never attached or shown.
 */
package com.peltarix.ruanjiankv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.peltarix.ruanjiankv.R;

import java.util.List;

public class ViewPagerTwoAdapter extends RecyclerView.Adapter<ViewPagerTwoAdapter.MyViewHolder> {
    private Context mContext;
    private List<Fragment> mFragments;

    public ViewPagerTwoAdapter(Context mContext, List<Fragment> mFragments) {
        this.mContext = mContext;
        this.mFragments = mFragments;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup _parent, int _viewType) {
        // A null root drops the layout's root params, so they are set explicitly below; ViewPager2
        // needs pages that fill it.
        View _v = ((LayoutInflater) _parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_browser, null);
        RecyclerView.LayoutParams _lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        _v.setLayoutParams(_lp);
        return new MyViewHolder(_v);
    }

    @Override
    public int getItemCount() {
        // The page count follows the list's current size.
        return mFragments.size();
    }

    /**
     * Nothing to bind: every page keeps the layout exactly as inflated.
     */
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public MyViewHolder(View view) {
            super(view);
        }
    }
}
