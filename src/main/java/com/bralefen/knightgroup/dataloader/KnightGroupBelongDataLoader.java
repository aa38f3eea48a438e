/*
 * Loads a KnightBelongBean for one group through NetManagerUtils.getBelongInfo and hands it to a
 * RefreshCallback as a single result without paging. No offset is kept, and onRefresh and
 * onLoadMore send the same request. Every outcome reports false for more pages, so the list never
 * asks for another page by itself. Success passes true as the second argument and failure passes
 * false, with the server's result object forwarded in both cases.
 */
package com.bralefen.knightgroup.dataloader;

import com.bralefen.knightgroup.NetManagerUtils;
import com.bralefen.knightgroup.bean.KnightBelongBean;
import com.bralefen.main.feed.RecyclerListViewWrapper.RefreshCallback;
import com.bralefen.main.feed.RecyclerListViewWrapper.RefreshListener;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;

public class KnightGroupBelongDataLoader implements RefreshListener<KnightBelongBean, KnightBelongBean> {

    private int groupId;
    public KnightGroupBelongDataLoader(int groupId){
        this.groupId = groupId;
    }

    @Override
    public void onRefresh(final RefreshCallback<KnightBelongBean, KnightBelongBean> refreshCallback, boolean fromCache) {

        ModelRequestListener listener = new ModelRequestListener<KnightBelongBean>() {

            @Override
            public void onAsyncResponse(KnightBelongBean result) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String message, KnightBelongBean result) {
                if (refreshCallback != null) {
                    refreshCallback.onRefreshResult(result, false, false);
                }

            }

            @Override
            public void onResponse(KnightBelongBean result) {
                if (refreshCallback != null) {
                    // The result is forwarded as it is, null included, with success set to true.
                    refreshCallback.onRefreshResult(result, true, false);
                }
            }

        };

        NetManagerUtils.getBelongInfo(groupId, listener);
    }

    /**
     * Sends the same request as onRefresh and reports through onRefreshResult rather than
     * onLoadMoreResult, so the callback receives the answer as a refresh.
     */
    @Override
    public void onLoadMore(final RefreshCallback<KnightBelongBean, KnightBelongBean> refreshCallback) {

        ModelRequestListener listener = new ModelRequestListener<KnightBelongBean>() {

            @Override
            public void onAsyncResponse(KnightBelongBean result) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String message, KnightBelongBean result) {
                if (refreshCallback != null) {
                    refreshCallback.onRefreshResult(result, false, false);
                }
            }

            @Override
            public void onResponse(KnightBelongBean result) {
                if (refreshCallback != null) {
                    refreshCallback.onRefreshResult(result, true, false);
                }
            }

        };
        NetManagerUtils.getBelongInfo(groupId, listener);

    }


}
