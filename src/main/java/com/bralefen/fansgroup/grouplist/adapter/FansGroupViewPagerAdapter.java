/*
 * Supplies the three ranking pages of the fans group screen. Each page is a fragment created with
 * the author and club ids given to setIds. Titles come from string resources, in the same order as
 * the pages.
 */
package com.bralefen.fansgroup.grouplist.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bralefen.fansgroup.R;
import com.bralefen.fansgroup.grouplist.fragment.FansGroupJinkuFragment;
import com.bralefen.fansgroup.grouplist.fragment.FansGroupRenqiFragment;
import com.bralefen.fansgroup.grouplist.fragment.FansGroupScoreFragment;
import com.bralefen.utils.StringUtilsLite;

import java.util.Arrays;
import java.util.List;

public class FansGroupViewPagerAdapter extends FragmentStatePagerAdapter {

    private String authorId;
    private String clubId;

    /**
     * Fragments read these values when getItem builds them, so call this before the pager asks for
     * pages.
     */
    public void setIds(String authorId, String clubId) {
        this.authorId = authorId;
        this.clubId = clubId;
    }

    /**
     * This order must match the branches in getItem.
     */
    private List<String> titles = Arrays.asList(
            StringUtilsLite.getString(R.string.fans_group_rank_score, new Object[]{}),
            StringUtilsLite.getString(R.string.fans_group_rank_renqi, new Object[]{}),
            StringUtilsLite.getString(R.string.fans_group_rank_jinku, new Object[]{})
    );

    public FansGroupViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (!isValidPosition(position)) {
            return "";
        }
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int i) {
        if (i == 0) {
            //粉丝团积分排行
            return FansGroupScoreFragment.newInstance(authorId, clubId);
        } else if (i == 1) {
            //粉丝团人气排行
            return FansGroupRenqiFragment.newInstance(authorId, clubId);
        } else if (i == 2) {
            //粉丝团金库排行
            return FansGroupJinkuFragment.newInstance(authorId, clubId);
        }
        // Any other index falls back to the first page's fragment.
        return FansGroupScoreFragment.newInstance(authorId, clubId);
    }

    private static boolean isValidPosition(int pos) {
        // The bound of 3 is written out here rather than read from titles, so it must change along
        // with that list.
        return pos >= 0 && pos < 3;
    }

    @Override
    public int getCount() {
        return titles.size();
    }
}
