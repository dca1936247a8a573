/*
 * Feeds a ViewPager2 the fragments of a caller-supplied list: the page count is the list's size
 * and page n is its nth fragment.
 */
package com.peltarix.ruanjiankv.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

/**
 * Hosts the tab pages of HomeTwoFragment's ViewPager2, one per fragment.
 */
public class LanzouPagerAdapter extends FragmentStateAdapter {

    private List<Fragment> mFragments;

    public LanzouPagerAdapter(FragmentActivity activity, List<Fragment> mFragments) {
        super(activity);
        // The list is kept, not copied, so later changes to it show through.
        this.mFragments = mFragments;
    }

    @Override
    public Fragment createFragment(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getItemCount() {
        return mFragments.size();
    }
}
