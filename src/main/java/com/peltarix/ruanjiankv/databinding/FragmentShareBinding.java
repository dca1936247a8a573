/*
 * Inflates the share page, casting its root to FrameLayout and looking up the one MaterialButton
 * by id.
 */
package com.peltarix.ruanjiankv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.button.MaterialButton;
import com.peltarix.ruanjiankv.R;

/**
 * View binding of fragment_share.xml, written by hand as the build's view binding would make it.
 */
public final class FragmentShareBinding {

    private final FrameLayout rootView;
    public final MaterialButton button;

    private FragmentShareBinding(View rootView) {
        this.rootView = (FrameLayout) rootView;
        // Stays null if the layout has no view with this id; a click on it would then throw.
        this.button = rootView.findViewById(R.id.button);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static FragmentShareBinding inflate(LayoutInflater inflater) {
        return new FragmentShareBinding(inflater.inflate(R.layout.fragment_share, null, false));
    }
}
