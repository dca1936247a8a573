/*
 * Backs a ViewPager with a caller-owned list of fragments, each position indexing straight into
 * it; FragmentPagerAdapter keeps the fragments it creates in the given FragmentManager.
 */
package com.peltarix.ruanjiankv.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of HomeActivity's ViewPager, one per fragment; only the shown page is resumed.
 */
public class PagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments;

    public PagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        // Pages out of view stop at STARTED; HomeActivityTest relies on the current page reporting
        // isResumed.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
