/*
 * Shows one rank list with the list machinery of FansGroupScoreRankFragment, supplying its own
 * layout, title view, adapter, list wrapper and FansGroupRenqiDataLoader. The parent's setupList
 * calls these hooks in a fixed order: title view, wrapper, data loader, adapter and then titleFor.
 */
package com.bralefen.fansgroup.grouplist.fragment;

import android.view.View;

import com.bralefen.fansgroup.R;
import com.bralefen.fansgroup.grouplist.adapter.FansGroupRenqiRankAdapter;
import com.bralefen.fansgroup.grouplist.dataloader.FansGroupRenqiDataLoader;
import com.bralefen.fansgroup.grouplist.wrapper.FansGroupBaseRecyclerViewWrapper;
import com.bralefen.fansgroup.grouplist.wrapper.FansGroupRenqiRecyclerViewWrapper;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.utils.StringUtilsLite;

public class FansGroupRenqiRankFragment extends FansGroupScoreRankFragment {
	public static FansGroupRenqiRankFragment newInstance(String authorId, String clubId, int rankType) {
		FansGroupRenqiRankFragment fragment = new FansGroupRenqiRankFragment();
		fragment.putArguments(authorId, clubId, rankType);
		return fragment;
	}

	@Override
	protected int layoutResId() {
		return R.layout.fansgroup_y;
	}

	@Override
	protected int titleViewId() {
		return R.id.Y;
	}

	@Override
	protected RecyclerListViewWrapper.RefreshAdapter createAdapter() {
		// The loading-view listener forwards to rankWrapper. setupList assigns that field before
		// it calls createAdapter, so the field is set by the time this runs.
		return new FansGroupRenqiRankAdapter(new AdapterLoadingView.Listener() {
			@Override
			public void onLoadingView(View anchor, AdapterLoadingView view, boolean loadingNextPage, boolean enableAutoPaging) {
				rankWrapper.onLoadingView(anchor, view, loadingNextPage, enableAutoPaging);
			}
		}, getActivity(), titleFor(rankType));
	}

	@Override
	protected FansGroupBaseRecyclerViewWrapper createWrapper(View view) {
		// The view with this id in the inflated layout must be a
		// FansGroupRenqiRecyclerViewWrapper; otherwise the cast throws ClassCastException.
		return (FansGroupRenqiRecyclerViewWrapper) view.findViewById(R.id.Z);
	}

	@Override
	protected RecyclerListViewWrapper.RefreshListener createDataLoader() {
		FansGroupRenqiDataLoader dataLoader = new FansGroupRenqiDataLoader();
		// Called after onCreate has restored the fields from the arguments, so rankType is the
		// type the fragment was created with.
		dataLoader.setParams(authorId, clubId, rankType);
		return dataLoader;
	}

	@Override
	protected String titleFor(int rankType) {
		// Type 2 gets the total title and type 4 the month title. Any other value, such as the
		// default 5, gets the week title.
		if (rankType == 2) {
			return StringUtilsLite.getString(R.string.fans_group_renqi_rank_title_total);
		} else if (rankType == 4) {
			return StringUtilsLite.getString(R.string.fans_group_renqi_rank_title_month);
		} else {
			return StringUtilsLite.getString(R.string.fans_group_renqi_rank_title_week);
		}
	}
}
