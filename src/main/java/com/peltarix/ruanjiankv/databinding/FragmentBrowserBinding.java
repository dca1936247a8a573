package com.peltarix.ruanjiankv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.peltarix.ruanjiankv.R;

/**
 * View binding of fragment_browser.xml, written by hand as the build's view binding would make it.
 */
public final class FragmentBrowserBinding {

    private final LinearLayout rootView;
    public final LinearLayout root;

    private FragmentBrowserBinding(View rootView) {
        this.rootView = (LinearLayout) rootView;
        this.root = rootView.findViewById(R.id.root);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentBrowserBinding inflate(LayoutInflater inflater) {
        return new FragmentBrowserBinding(inflater.inflate(R.layout.fragment_browser, null, false));
    }
}
