/*
 * Shows one rank list of a given rank type, with a title and an optional my-rank bar. The author
 * id, club id and type reach the fields through setParams, both in newInstance and again in
 * onCreate from the arguments. onViewCreated then runs setupRecycler, which builds the wrapper,
 * data loader and adapter from those fields. onResume reloads while the adapter holds no rows, and
 * each adapter refresh passes the returned my-rank data to showMyRank.
 */
package com.bralefen.fansgroup.fanslistnew.fragment;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.bralefen.fansgroup.fanslistnew.FansListBottomView;
import com.bralefen.fansgroup.fanslistnew.FansRecyclerViewWrapper;
import com.bralefen.fansgroup.fanslistnew.adapter.FansScoreRankAdapter;
import com.bralefen.fansgroup.fanslistnew.dataloader.FansScoreDataLoader;
import com.bralefen.fansgroup.grouplist.FansGroupItemDecoration;
import com.bralefen.fansgroup.grouplist.wrapper.FansGroupBaseRecyclerViewWrapper;
import com.bralefen.fansgroup.rank.MyRankClubBean;
import com.bralefen.fansgroup.rank.RankClubDataBean;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.StringUtilsLite;

public class FansScoreRankFragment extends BaseFragment implements RecyclerListViewWrapper.Listener {

    protected String authorId;
    protected String clubId;
    /**
     * Default 5, which getTitle maps to the week title, until setParams replaces it.
     */
    protected int rankType = 5;

    protected RecyclerListViewWrapper.RefreshAdapter<RankClubDataBean, RankClubDataBean> refreshAdapter;
    protected FansGroupBaseRecyclerViewWrapper<RankClubDataBean, RankClubDataBean> recyclerWrapper;
    protected RecyclerListViewWrapper.RefreshListener refreshListener;
    private RecyclerView recyclerView;
    private TextView titleView;
    protected FansListBottomView bottomView;
    /**
     * Looked up at the end of setupRecycler; showMyRank uses both, so it must not run before
     * setup.
     */
    protected View myRankView;

    public static FansScoreRankFragment newInstance(String authorId, String clubId, int type) {
        FansScoreRankFragment fragment = new FansScoreRankFragment();
        fragment.putArguments(authorId, clubId, type);
        return fragment;
    }

    /**
     * setParams, kept in the arguments too, so that onCreate sets them again on a restored
     * fragment.
     */
    protected void putArguments(String authorId, String clubId, int type) {
        setParams(authorId, clubId, type);
        Bundle args = new Bundle();
        args.putString("authorId", authorId);
        args.putString("clubId", clubId);
        args.putInt("rankType", type);
        setArguments(args);
    }

    private void setupRecycler(View contentView) {
        // Runs once per instance: while recyclerWrapper is set, later view creations skip the
        // whole setup.
        if (recyclerWrapper == null) {
            // Looked up first because the wrapper receives it in setHintView below.
            titleView = (TextView) (contentView.findViewById(getTitleViewId()));
            recyclerWrapper = createWrapper(contentView);
            recyclerView = recyclerWrapper.getRecyclerView();
            recyclerView.setHasFixedSize(true);
            recyclerWrapper.setHintView(titleView);
            recyclerWrapper.setListener(this);
            // Created before the adapter and after setParams, so the loader gets the current
            // author id, club id and type.
            refreshListener = createDataLoader();
            // An inner class of the wrapper, hence the recyclerWrapper.new form; orientation 1 is
            // LinearLayoutManager.VERTICAL.
            LinearLayoutManager layoutManager = recyclerWrapper.new CleverLoadingLinearLayoutManager(getActivity());
            layoutManager.setOrientation(1);
            refreshAdapter = createAdapter();
            recyclerWrapper.setup(layoutManager, refreshAdapter, refreshListener, new FansGroupItemDecoration());
            // Example: type 4 sets the month title here, the same string createAdapter passed to
            // the adapter.
            String title = getTitle(rankType);
            titleView.setText(title);

            myRankView = contentView.findViewById(R.id.d0);
            bottomView = contentView.findViewById(R.id.R);
        }
    }

    protected int getLayoutRes() {
        return R.layout.fansgroup_s;
    }

    protected int getTitleViewId() {
        return R.id.S;
    }

    protected RecyclerListViewWrapper.RefreshAdapter<RankClubDataBean, RankClubDataBean> createAdapter() {
        FansScoreRankAdapter adapter = new FansScoreRankAdapter(new AdapterLoadingView.Listener() {
            @Override
            public void onLoadingView(View bottomView, AdapterLoadingView loadingView, boolean useAvnim, boolean useDataManager) {
                recyclerWrapper.onLoadingView(bottomView, loadingView, useAvnim, useDataManager);
            }
        }, getActivity(), getTitle(rankType));
        adapter.setRefreshListener(new FansScoreRankAdapter.FansRankRefreshListener() {
            @Override
            public void onRankRefreshed(boolean isEmpty, RankClubDataBean rankClubDataBean) {
                // Passes the my part of each refreshed result, so the bar follows the latest load.
                showMyRank(rankClubDataBean.my);
            }
        });
        return adapter;
    }

    protected FansGroupBaseRecyclerViewWrapper<RankClubDataBean, RankClubDataBean> createWrapper(View contentView) {
        // The layout from getLayoutRes must hold a FansRecyclerViewWrapper under this id; a view
        // of another type fails the cast.
        return (FansRecyclerViewWrapper) contentView.findViewById(R.id.T);
    }

    protected RecyclerListViewWrapper.RefreshListener<RankClubDataBean, RankClubDataBean> createDataLoader() {
        FansScoreDataLoader groupsDataLoader = new FansScoreDataLoader();
        groupsDataLoader.setParams(authorId, clubId, rankType);
        return groupsDataLoader;
    }

    protected String getTitle(int type) {
        // 2 gives the total title, 4 the month title, and 5 or any other type the week title.
        if (type == 2) {
            return StringUtilsLite.getString(R.string.fans_score_rank_title_total);
        } else if (type == 4) {
            return StringUtilsLite.getString(R.string.fans_score_rank_title_month);
        } else {
            return StringUtilsLite.getString(R.string.fans_score_rank_title_week);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments from putArguments always contain rankType. The fields are set again here,
        // which matters when the fragment is recreated with constructor defaults of null ids and
        // type 5.
        if (args != null && args.containsKey("rankType")) {
            setParams(args.getString("authorId"), args.getString("clubId"), args.getInt("rankType"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutRes(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecycler(view);
    }

    @Override
    public void onErrorViewRefreshClick(View v) {
        // Guards clicks that arrive before setupRecycler has made the wrapper.
        if (recyclerWrapper != null) {
            recyclerWrapper.refresh();
        }
    }

    @Override
    public void onEmptyViewJumpClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing loaded yet: hide the header and my rank, then reload
        if (refreshAdapter.getDataCount() == 0) {
            titleView.setVisibility(View.GONE);
            showMyRank(null);
            // The check repeats on each resume, so a load that returned no rows is tried again
            // every time the fragment resumes.
            recyclerWrapper.refresh();
        }
    }

    /**
     * Sets the fields only; newInstance keeps the values in the arguments through putArguments.
     */
    protected void setParams(String authorId, String clubId, int type) {
        // A later call does not reconfigure the loader built in setupRecycler; only
        // createDataLoader passes these fields to it.
        this.authorId = authorId;
        this.clubId = clubId;
        rankType = type;
    }

    private void showMyRank(MyRankClubBean myRank) {
        // Hidden when there is no data, the current user id from UserUtilsLite equals authorId,
        // there is no mine entry, or joined is not 1; onResume passes null to hide both.
        if (myRank == null || TextUtils.equals(UserUtilsLite.getUserId(), authorId) || myRank.mine == null || myRank.joined != 1) {
            bottomView.setVisibility(View.GONE);
            myRankView.setVisibility(View.GONE);
        } else {
            // Private, so FansJinzhuRankFragment's own showMyRank with bindRank does not replace
            // this one; calls made from this class land here.
            bottomView.bindClubRank(myRank);
            myRankView.setVisibility(View.VISIBLE);
        }
    }
}
