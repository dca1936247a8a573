/*
 * Inflates the two-tab home page and hands out its app bar, banner image and card, tab strip and
 * ViewPager2 as fields, each found by id under a LinearLayout root.
 */
package com.peltarix.ruanjiankv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabLayout;
import com.peltarix.ruanjiankv.R;

/**
 * View binding of fragment_home_two.xml, written by hand as the build's view binding would make it.
 */
public final class FragmentHomeTwoBinding {

    private final LinearLayout rootView;
    public final AppBarLayout appbar;
    public final ImageView banner;
    public final MaterialCardView bannerCard;
    public final TabLayout tabs;
    public final ViewPager2 viewpager;

    private FragmentHomeTwoBinding(View rootView) {
        this.rootView = (LinearLayout) rootView;
        // findViewById returns null for an id the layout lacks; nothing here checks, so the field
        // would just stay null.
        this.appbar = rootView.findViewById(R.id.appbar);
        this.banner = rootView.findViewById(R.id.banner);
        this.bannerCard = rootView.findViewById(R.id.banner_card);
        this.tabs = rootView.findViewById(R.id.tabs);
        this.viewpager = rootView.findViewById(R.id.viewpager);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentHomeTwoBinding inflate(LayoutInflater inflater) {
        // With a null parent, the layout_ attributes on the root are not turned into LayoutParams
        // until a caller adds the root to a container.
        return new FragmentHomeTwoBinding(inflater.inflate(R.layout.fragment_home_two, null, false));
    }
}
