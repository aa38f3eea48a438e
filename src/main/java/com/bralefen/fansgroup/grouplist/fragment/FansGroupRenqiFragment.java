/*
 * Reuses the three-tab host of FansGroupScoreFragment but fills each tab with a
 * FansGroupRenqiRankFragment. It tags those child fragments with its own tag set, so lookups by
 * tag find this class's children.
 */
package com.bralefen.fansgroup.grouplist.fragment;

import com.bralefen.base.BaseFragment;
import com.bralefen.fansgroup.R;
import com.bralefen.utils.StringUtilsLite;

import java.util.Arrays;
import java.util.List;

public class FansGroupRenqiFragment extends FansGroupScoreFragment {
	private String[] tabTags4 = new String[]{"FansGroupRenqiFragment_0", "FansGroupRenqiFragment_1", "FansGroupRenqiFragment_2"};

	public static FansGroupRenqiFragment newInstance(String authorId, String clubId) {
		FansGroupRenqiFragment fragment = new FansGroupRenqiFragment();
		fragment.putArguments(authorId, clubId);
		return fragment;
	}
	@Override
	protected List<String> getTitles() {
		return Arrays.asList(StringUtilsLite.getString(R.string.m), StringUtilsLite.getString(R.string.q0), StringUtilsLite.getString(R.string.I0));
	}

	@Override
	protected BaseFragment createRankFragment(int index) {
		// index here receives the rank type 2, 4 or 5 that showTab passes, not the tab position.
		return FansGroupRenqiRankFragment.newInstance(authorId, clubId, index);
	}

	@Override
	protected String tagForTab(int index) {
		return tabTags4[index];
	}
}
