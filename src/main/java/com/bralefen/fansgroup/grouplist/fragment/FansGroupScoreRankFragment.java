/*
 * Shows one rank list. onCreate restores the ids and rank type from the arguments and registers
 * with the event bus. onViewCreated builds the list once through overridable hooks for the layout,
 * title view, wrapper, data loader, adapter and title. onResume starts a refresh whenever the
 * adapter holds no data. The fragment is the wrapper's listener, so the error view's refresh click
 * reloads the list. A main-thread UserBean event of type 3 goes to the adapter when it implements
 * FansRankUpdateDelegate.
 */
package com.bralefen.fansgroup.grouplist.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.base.BaseFragment;
import com.bralefen.fansgroup.R;
import com.bralefen.fansgroup.grouplist.FansGroupItemDecoration;
import com.bralefen.fansgroup.grouplist.adapter.FansGroupScoreRankAdapter;
import com.bralefen.fansgroup.grouplist.adapter.FansRankUpdateDelegate;
import com.bralefen.fansgroup.grouplist.dataloader.FansGroupScoreDataLoader;
import com.bralefen.fansgroup.grouplist.wrapper.FansGroupBaseRecyclerViewWrapper;
import com.bralefen.fansgroup.grouplist.wrapper.FansGroupScoreRecyclerViewWrapper;
import com.bralefen.fansgroup.rank.RankClubDataBean;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.manager.EventBusManager;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.StringUtilsLite;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FansGroupScoreRankFragment extends BaseFragment implements RecyclerListViewWrapper.Listener {
	
	protected String authorId;
	protected String clubId;
	/**
	 * Defaults to 5, which titleFor gives the week title; setParams replaces it.
	 */
	protected int rankType = 5;
	
	/**
	 * Created once in setupList; a non-null value means the list is already built.
	 */
	protected FansGroupBaseRecyclerViewWrapper<RankClubDataBean, RankClubDataBean> rankWrapper;
	protected RecyclerListViewWrapper.RefreshListener<RankClubDataBean, RankClubDataBean> dataLoader;
	private RecyclerView recyclerView;
	private TextView titleView;
	protected RecyclerListViewWrapper.RefreshAdapter<RankClubDataBean, RankClubDataBean> adapter;

	public static FansGroupScoreRankFragment newInstance(String authorId, String clubId, int rankType) {
		FansGroupScoreRankFragment fragment = new FansGroupScoreRankFragment();
		fragment.putArguments(authorId, clubId, rankType);
		return fragment;
	}

	/**
	 * setParams, kept in the arguments too, so that onCreate sets them again on a restored
	 * fragment.
	 */
	protected void putArguments(String authorId, String clubId, int rankType) {
		setParams(authorId, clubId, rankType);
		Bundle args = new Bundle();
		args.putString("authorId", authorId);
		args.putString("clubId", clubId);
		args.putInt("rankType", rankType);
		setArguments(args);
	}
	
	/**
	 * Runs the hooks in a fixed order: title view, wrapper, data loader, adapter, then setup and
	 * the title text. The wrapper is assigned before createAdapter so the adapter's loading-view
	 * listener has a wrapper to forward to. The rankWrapper check keeps a second call from
	 * rebuilding the list.
	 */
	private void setupList(View view) {
		if (rankWrapper == null) {
			titleView = view.findViewById(titleViewId());
			rankWrapper = createWrapper(view);
			recyclerView = rankWrapper.getRecyclerView();
			recyclerView.setHasFixedSize(true);
			rankWrapper.setHintView(titleView);
			rankWrapper.setListener(this);
			dataLoader = createDataLoader();
			LinearLayoutManager layoutManager = rankWrapper.new CleverLoadingLinearLayoutManager(getActivity());
			layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			adapter = createAdapter();
			rankWrapper.setup(layoutManager, adapter, dataLoader, new FansGroupItemDecoration());
			// The title text comes from the same titleFor that the adapter was given.
			String hint = titleFor(rankType);
			this.titleView.setText(hint);
		}
	}

	protected void setParams(String authorId, String clubId, int rankType) {
		this.authorId = authorId;
		this.clubId = clubId;
		this.rankType = rankType;
	}

	protected int layoutResId() {
		return R.layout.fansgroup_z;
	}

	protected int titleViewId() {
		return R.id.a0;
	}

	protected RecyclerListViewWrapper.RefreshAdapter createAdapter() {
		return new FansGroupScoreRankAdapter(new AdapterLoadingView.Listener() {
			@Override
			public void onLoadingView(View anchor, AdapterLoadingView view, boolean loadingNextPage, boolean enableAutoPaging) {
				rankWrapper.onLoadingView(anchor, view, loadingNextPage, enableAutoPaging);
			}
		}, getActivity(), titleFor(rankType));
	}

	protected FansGroupBaseRecyclerViewWrapper createWrapper(View view) {
		return (FansGroupScoreRecyclerViewWrapper) view.findViewById(R.id.c0);
	}

	protected RecyclerListViewWrapper.RefreshListener createDataLoader() {
		FansGroupScoreDataLoader dataLoader = new FansGroupScoreDataLoader();
		dataLoader.setParams(authorId, clubId, rankType);
		return dataLoader;
	}

	protected String titleFor(int rankType) {
		if (rankType == 2) {
			return StringUtilsLite.getString(R.string.fans_group_score_rank_title_total);
		} else if (rankType == 4) {
			return StringUtilsLite.getString(R.string.fans_group_score_rank_title_month);
		} else {
			return StringUtilsLite.getString(R.string.fans_group_score_rank_title_week);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Checking for the rankType key keeps a bundle without it from overwriting the fields with
		// null ids and type 0.
		if (args != null && args.containsKey("rankType")) {
			setParams(args.getString("authorId"), args.getString("clubId"), args.getInt("rankType"));
		}
		// EventBus throws when the same subscriber registers twice, so registration is checked
		// first.
		if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().register(this);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(layoutResId(), container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setupList(view);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Paired with the registration in onCreate, so events arrive for the fragment's whole
		// created lifetime.
		if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().unregister(this);
		}
	}

	@Override
	public void onErrorViewRefreshClick(View view) {
		// rankWrapper is null before onViewCreated, so a click then does nothing.
		if (rankWrapper != null) {
			rankWrapper.refresh();
		}
	}

	@Override
	public void onEmptyViewJumpClick(View view) {

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(UserBean myInfo) {
		// Events are dropped for a null user or while isFragmentInvalid returns true.
		if (isFragmentInvalid() || myInfo == null) {
			return;
		}
		// Only type 3 is handled, and only an adapter that implements FansRankUpdateDelegate is
		// updated; others ignore the event.
		if (myInfo.type == 3 && adapter instanceof FansRankUpdateDelegate) {
			((FansRankUpdateDelegate)adapter).markFollowed(myInfo);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// An empty adapter on each resume hides the title and asks the wrapper to reload; a list
		// that already has rows is left as it is. This reads adapter and titleView, so setupList
		// must already have run in onViewCreated.
		if (adapter.getDataCount() == 0){
			titleView.setVisibility(View.GONE);
			rankWrapper.refresh();
		}
	}
}
