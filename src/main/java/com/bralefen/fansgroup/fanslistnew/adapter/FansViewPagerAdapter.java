/*
 * Supplies the two fan ranking pages to a ViewPager: position 0 is the score ranking fragment and
 * position 1 the jinzhu ranking fragment, each given the anchor id, the group id and a starting
 * index. getItem reads the ids only when a page is created, so setFansIds has to run before that,
 * or the fragments receive null ids.
 */
package com.bralefen.fansgroup.fanslistnew.adapter;

import android.os.Bundle;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bralefen.fansgroup.R;
import com.bralefen.fansgroup.fanslistnew.fragment.FansJinzhuFragment;
import com.bralefen.fansgroup.fanslistnew.fragment.FansScoreFragment;
import com.bralefen.utils.StringUtilsLite;

import java.util.Arrays;
import java.util.List;

public class FansViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Arguments keyed by page position; a Bundle may carry "extra_fans_score_index", which becomes
     * the fragment's starting index.
     */
    private SparseArray<Bundle> bundles;
    private List<String> titles = Arrays.asList(
            StringUtilsLite.getString(R.string.z0),
            StringUtilsLite.getString(R.string.g0)
    );

    private String anchorId, groupId;

    public FansViewPagerAdapter(FragmentManager fm, SparseArray<Bundle> bundles) {
        super(fm);
        this.bundles = bundles;
    }


    public void setFansIds(String anchorId, String groupId) {
        this.anchorId = anchorId;
        this.groupId = groupId;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions outside 0 and 1 get an empty title instead of a list index error.
        if (!isValidPosition(position)) {
            return "";
        }
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        // The index stays 0 when there are no bundles, no bundle for this position, or no such
        // key.
        int index = 0;
        if (bundles != null) {
            Bundle b = (bundles.get(position));
            if (b != null) {
                index = b.getInt("extra_fans_score_index", 0);
            }
        }
        if (position == 0) {
            return FansScoreFragment.newInstance(anchorId, groupId, index);
        }
        if (position == 1) {
            return FansJinzhuFragment.newInstance(anchorId, groupId, index);
        }

        return FansScoreFragment.newInstance(anchorId, groupId);
    }

    @Override
    public int getCount() {
        return 2;
    }

    private static boolean isValidPosition(int position) {
        return 0 <= position && position < 2;
    }
}
