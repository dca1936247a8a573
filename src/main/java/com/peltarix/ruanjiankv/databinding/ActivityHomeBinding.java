package com.peltarix.ruanjiankv.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.peltarix.ruanjiankv.R;

/**
 * View binding of activity_home.xml, written by hand as the build's view binding would make it.
 */
public final class ActivityHomeBinding {

    private final ViewPager rootView;
    public final ViewPager viewpager;

    private ActivityHomeBinding(View rootView) {
        this.rootView = (ViewPager) rootView;
        this.viewpager = rootView.findViewById(R.id.viewpager);
    }

    public ViewPager getRoot() {
        return rootView;
    }

    public static ActivityHomeBinding inflate(LayoutInflater inflater) {
        return new ActivityHomeBinding(inflater.inflate(R.layout.activity_home, null, false));
    }
}
