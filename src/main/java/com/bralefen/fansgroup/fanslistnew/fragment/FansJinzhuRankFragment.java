/*
 * Jinzhu variant of a single rank list. FansScoreRankFragment still drives setup, loading and
 * resume, while this class supplies its own adapter, data loader and titles. The adapter's refresh
 * callback sends the returned rank data to this class's own showMyRank, which binds through
 * bindRank. The base onResume still calls the base showMyRank with null, and both versions hide
 * both views in that case.
 */
package com.bralefen.fansgroup.fanslistnew.fragment;

import android.text.TextUtils;
import android.view.View;

import com.bralefen.fansgroup.R;
import com.bralefen.fansgroup.fanslistnew.adapter.FansJinzhuRankAdapter;
import com.bralefen.fansgroup.fanslistnew.adapter.FansScoreRankAdapter;
import com.bralefen.fansgroup.fanslistnew.dataloader.FansJinzhuDataLoader;
import com.bralefen.fansgroup.rank.MyRankClubBean;
import com.bralefen.fansgroup.rank.RankClubDataBean;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.StringUtilsLite;

public class FansJinzhuRankFragment extends FansScoreRankFragment {

    public static FansJinzhuRankFragment newInstance(String authorId, String clubId, int type) {
        FansJinzhuRankFragment fragment = new FansJinzhuRankFragment();
        fragment.putArguments(authorId, clubId, type);
        return fragment;
    }

    @Override
    protected RecyclerListViewWrapper.RefreshAdapter createAdapter() {
        // The loading-view callback reads recyclerWrapper when it fires; setupRecycler assigns the
        // wrapper before it calls createAdapter.
        FansScoreRankAdapter adapter = new FansJinzhuRankAdapter(new AdapterLoadingView.Listener() {
            @Override
            public void onLoadingView(View bottomView, AdapterLoadingView loadingView, boolean useAvnim, boolean useDataManager) {
                recyclerWrapper.onLoadingView(bottomView, loadingView, useAvnim, useDataManager);
            }
        }, getActivity(), getTitle(rankType));
        adapter.setRefreshListener(new FansScoreRankAdapter.FansRankRefreshListener() {
            @Override
            public void onRankRefreshed(boolean isEmpty, RankClubDataBean rankClubDataBean) {
                showMyRank(rankClubDataBean.my);
            }
        });
        return adapter;
    }

    @Override
    protected RecyclerListViewWrapper.RefreshListener createDataLoader() {
        FansJinzhuDataLoader dataLoader = new FansJinzhuDataLoader();
        // Takes the values already set by setParams, so they must be set before the base
        // setupRecycler calls this.
        dataLoader.setParams(authorId, clubId, rankType);
        return dataLoader;
    }

    @Override
    protected String getTitle(int type) {
        // Same mapping as the base: 2 gives the total title, 4 the month title, and 5 or any other
        // type the week title.
        if (type == 2) {
            return StringUtilsLite.getString(R.string.fans_jinzhu_rank_title_total);
        } else if (type == 4) {
            return StringUtilsLite.getString(R.string.fans_jinzhu_rank_title_month);
        } else {
            return StringUtilsLite.getString(R.string.fans_jinzhu_rank_title_week);
        }
    }

    private void showMyRank(MyRankClubBean myRank) {
        // Hidden when there is no data, the current user id equals authorId, there is no mine
        // entry, or joined is not 1.
        if (myRank == null || TextUtils.equals(UserUtilsLite.getUserId(), authorId) || myRank.mine == null || myRank.joined != 1) {
            bottomView.setVisibility(View.GONE);
            myRankView.setVisibility(View.GONE);
        } else {
            bottomView.bindRank(myRank);
            myRankView.setVisibility(View.VISIBLE);
        }
    }
}
