package com.peltarix.ruanjiankv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.peltarix.ruanjiankv.R;

/**
 * View binding of activity_main.xml, written by hand as the build's view binding would make it.
 */
public final class ActivityMainBinding {

    private final LinearLayout rootView;
    public final LinearLayout root;

    private ActivityMainBinding(View rootView) {
        this.rootView = (LinearLayout) rootView;
        this.root = rootView.findViewById(R.id.root);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return new ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false));
    }
}
