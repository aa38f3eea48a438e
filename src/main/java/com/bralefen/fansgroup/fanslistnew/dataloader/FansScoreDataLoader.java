/*
 * Fetches fan score ranking pages for RecyclerListViewWrapper. setParams stores the anchor, the
 * group and the rank type before any request. onRefresh restarts from offset "0", and onLoadMore
 * continues from the offset the last successful response returned. Both send through requestData,
 * which a subclass can override to call another endpoint. Results go back through the wrapper's
 * callback together with the response's more flag.
 */
package com.bralefen.fansgroup.fanslistnew.dataloader;

import com.bralefen.fansgroup.FansGroupManagerV2;
import com.bralefen.fansgroup.rank.RankClubDataBean;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtilsLite;

public class FansScoreDataLoader implements RecyclerListViewWrapper.RefreshListener<RankClubDataBean, RankClubDataBean> {

    protected String anchorId, groupId;
    protected int rankType;

    /**
     * Paging cursor shared by refresh and load more; every successful response overwrites it with
     * the server's offset.
     */
    protected String offset = "0";

    public void setParams(String anchorId, String groupId, int rankType) {
        this.anchorId = anchorId;
        this.groupId = groupId;
        this.rankType = rankType;
    }


    @Override
    public void onRefresh(RecyclerListViewWrapper.RefreshCallback<RankClubDataBean, RankClubDataBean> cb,
                    boolean isLoadMore) {
        final RecyclerListViewWrapper.RefreshCallback<RankClubDataBean, RankClubDataBean> refreshCallback;
        refreshCallback = cb;
        ModelRequestListener listener = new ModelRequestListener<RankClubDataBean>() {

            @Override
            public void onFailure(HttpError httpError, int errno, String errmsg,
                                    RankClubDataBean rankExBean) {
                // A failed refresh still passes back any bean the failure carried, marked
                // unsuccessful with both trailing flags false.
                if (refreshCallback != null) {
                    refreshCallback.onRefreshResult(rankExBean, false, false);
                }
            }

            @Override
            public void onResponse(RankClubDataBean rankExBean) {
                if (refreshCallback != null && rankExBean != null) {
                    // Keeps the server's cursor for the next onLoadMore.
                    offset = String.valueOf(rankExBean.offset);
                    refreshCallback.onRefreshResult(rankExBean, true, rankExBean.more);
                } else {
                    refreshCallback.onRefreshResult(null, false, false);
                }
            }

            @Override
            public void onAsyncResponse(RankClubDataBean rankExBean) {
            }
        };

        // Reset just before sending, so a refresh always asks for the first page even after load
        // more calls have moved the cursor.
        offset = "0";
        requestData(listener);
    }

    @Override
    public void onLoadMore(RecyclerListViewWrapper.RefreshCallback<RankClubDataBean, RankClubDataBean> cb) {
        final RecyclerListViewWrapper.RefreshCallback<RankClubDataBean, RankClubDataBean> refreshCallback;
        refreshCallback = cb;
        ModelRequestListener listener = new ModelRequestListener<RankClubDataBean>() {

            @Override
            public void onFailure(HttpError httpError, int errno, String errmsg,
                                    RankClubDataBean rankExBean) {
                if (refreshCallback != null) {
                    // Unlike a failed refresh, a failed load more reports its third flag as true.
                    refreshCallback.onLoadMoreResult(rankExBean, false, true);
                }
            }

            @Override
            public void onResponse(RankClubDataBean rankExBean) {
                if (refreshCallback != null && rankExBean != null) {
                    offset = String.valueOf(rankExBean.offset);
                    refreshCallback.onLoadMoreResult(rankExBean, true, rankExBean.more);
                } else {
                    refreshCallback.onLoadMoreResult(null, false, false);
                }
            }

            @Override
            public void onAsyncResponse(RankClubDataBean rankExBean) {
            }
        };
        // No reset here: the request uses the offset left by the previous response.
        requestData(listener);
    }


    /**
     * Override point for the endpoint; it reads the current offset at call time.
     */
    protected void requestData(ModelRequestListener listener) {
        FansGroupManagerV2.getScoreRank(UserUtilsLite.getUserId(), anchorId, groupId, rankType, offset, listener);
    }

}
