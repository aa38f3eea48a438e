/*
 * Tab host for the Jinzhu rank lists. It keeps the three-tab flow of FansScoreFragment but swaps
 * in its own tab tags and FansJinzhuRankFragment children, so selectTab creates rank types 2, 4
 * and 5 of that list.
 */
package com.bralefen.fansgroup.fanslistnew.fragment;

import com.bralefen.base.BaseFragment;
import com.bralefen.fansgroup.R;
import com.bralefen.utils.StringUtilsLite;

import java.util.Arrays;
import java.util.List;

public class FansJinzhuFragment extends FansScoreFragment {

    /**
     * Read through getTabTag by selectTab and by the base hideOtherFragment loop, which covers
     * three positions, so this array needs three entries.
     */
    private String[] tabTags2 = {
            "FansJinzhuFragment_0",
            "FansJinzhuFragment_1",
            "FansJinzhuFragment_2"
    };

    public static FansJinzhuFragment newInstance(String authorId, String clubId, int tabIndex) {
        FansJinzhuFragment fragment = new FansJinzhuFragment();
        fragment.putArguments(authorId, clubId, tabIndex);
        return fragment;
    }

    @Override
    protected List<String> getTabTitles() {
        return Arrays.asList(StringUtilsLite.getString(R.string.m),
                StringUtilsLite.getString(R.string.q0),
                StringUtilsLite.getString(R.string.I0));
    }

    @Override
    protected BaseFragment createRankFragment(int type) {
        return FansJinzhuRankFragment.newInstance(authorId, clubId, type);
    }

    @Override
    protected String getTabTag(int position) {
        return tabTags2[position];
    }
}
