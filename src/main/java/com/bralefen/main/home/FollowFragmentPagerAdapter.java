/*
 * Pager adapter that serves pages straight from a caller-supplied list of fragments.
 */
package com.bralefen.main.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;

import java.util.List;

/**
 * viewpager适配器
 *
 */
public class FollowFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public FollowFragmentPagerAdapter(FragmentManager fm, List<Fragment> fraList) {
        super(fm);
        // Keeps the caller's list reference, so later changes to that list affect getCount and
        // getItem; a null list fails on first use.
        this.fragments = fraList;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager treat every page as removed on notifyDataSetChanged, so
        // pages are rebuilt rather than kept at old positions.
        return PagerAdapter.POSITION_NONE;
    }

}
