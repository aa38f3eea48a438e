package com.bralefen.base;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of fragments for a ViewPager: page i shows fragments.get(i). The list is held by
 * reference, so a page added to it shows after notifyDataSetChanged.
 */
public class BasePagerAdapter extends FragmentPagerAdapter {

    private final List<? extends BaseFragment> fragments;

    public BasePagerAdapter(List<? extends BaseFragment> fragments, FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }
}
