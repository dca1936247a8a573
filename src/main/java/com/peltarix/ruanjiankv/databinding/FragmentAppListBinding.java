/*
 * Inflates the app list layout and exposes its views as fields: the root is cast to
 * SmartRefreshLayout, and srl and rv are looked up by id beneath it.
 */
package com.peltarix.ruanjiankv.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.peltarix.ruanjiankv.R;

/**
 * View binding of fragment_app_list.xml, written by hand as the build's view binding would make it.
 */
public final class FragmentAppListBinding {

    private final SmartRefreshLayout rootView;
    public final SmartRefreshLayout srl;
    public final RecyclerView rv;

    private FragmentAppListBinding(View rootView) {
        // Throws ClassCastException if the layout's root is not a SmartRefreshLayout.
        this.rootView = (SmartRefreshLayout) rootView;
        // findViewById also checks the view it is called on, so if the root carries this id, srl
        // is the root itself.
        this.srl = rootView.findViewById(R.id.srl);
        this.rv = rootView.findViewById(R.id.rv);
    }

    public SmartRefreshLayout getRoot() {
        return rootView;
    }

    public static FragmentAppListBinding inflate(LayoutInflater inflater) {
        return new FragmentAppListBinding(inflater.inflate(R.layout.fragment_app_list, null, false));
    }
}
