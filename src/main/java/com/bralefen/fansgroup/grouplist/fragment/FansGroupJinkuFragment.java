/*
 * Reuses the three-tab host of FansGroupScoreFragment but fills each tab with a
 * FansGroupJinkuRankFragment. It tags those child fragments with its own tag set, so lookups by
 * tag find this class's children.
 */
package com.bralefen.fansgroup.grouplist.fragment;

import com.bralefen.base.BaseFragment;
import com.bralefen.fansgroup.R;
import com.bralefen.utils.StringUtilsLite;

import java.util.Arrays;
import java.util.List;

public class FansGroupJinkuFragment extends FansGroupScoreFragment {
	private String[] tabTags3 = new String[]{"FansGroupJinkuFragment_0", "FansGroupJinkuFragment_1", "FansGroupJinkuFragment_2"};

	public static FansGroupJinkuFragment newInstance(String authorId, String clubId) {
		FansGroupJinkuFragment fragment = new FansGroupJinkuFragment();
		fragment.putArguments(authorId, clubId);
		return fragment;
	}
	@Override
	protected List<String> getTitles() {
		return Arrays.asList(StringUtilsLite.getString(R.string.m), StringUtilsLite.getString(R.string.q0), StringUtilsLite.getString(R.string.I0));
	}

	@Override
	protected BaseFragment createRankFragment(int index) {
		return FansGroupJinkuRankFragment.newInstance(authorId, clubId, index);
	}

	@Override
	protected String tagForTab(int index) {
		return tabTags3[index];
	}
}
