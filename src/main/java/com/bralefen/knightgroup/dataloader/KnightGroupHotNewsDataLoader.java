/*
 * Pages through KnightNewsInfo from NetManagerUtils.getHotNews, 30 items per request, through
 * requestHotNews. onRefresh resets the shared offset to 0. Each successful response stores the
 * offset the server returns, and the next onLoadMore continues from it. Refresh reports more pages
 * only for a non-empty page with the server's more flag set, while load-more forwards that flag
 * unchanged.
 */
package com.bralefen.knightgroup.dataloader;

import com.bralefen.knightgroup.NetManagerUtils;
import com.bralefen.knightgroup.bean.KnightNewsInfo;
import com.bralefen.main.feed.RecyclerListViewWrapper.RefreshCallback;
import com.bralefen.main.feed.RecyclerListViewWrapper.RefreshListener;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;

/**
 * 骑士团大厅 热点新闻 下拉刷新dataloader
 */
public class KnightGroupHotNewsDataLoader implements RefreshListener<KnightNewsInfo, KnightNewsInfo> {
    /**
     * The next position to request; the response callbacks write it, and requestHotNews reads it
     * when a request is built.
     */
    protected int offset;

    /**
     * Reads the offset when it is called, so the reset in onRefresh must come before this call to
     * take effect.
     */
    protected void requestHotNews(ModelRequestListener<KnightNewsInfo> listener) {
        NetManagerUtils.getHotNews(String.valueOf(offset), String.valueOf(30), listener);
    }

    @Override
    public void onRefresh(final RefreshCallback<KnightNewsInfo, KnightNewsInfo> refreshCallback, boolean fromCache) {
        offset = 0;

        ModelRequestListener listener = new ModelRequestListener<KnightNewsInfo>() {
            @Override
            public void onAsyncResponse(KnightNewsInfo result) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String message, KnightNewsInfo result) {
                if (refreshCallback != null) {
                    refreshCallback.onRefreshResult(result, false, false);
                }
            }

            @Override
            public void onResponse(KnightNewsInfo result) {
                if (refreshCallback != null) {
                    if (result != null) {
                        offset = result.offset;
                        boolean otherMore = false;
                        // For example, more=true with 30 items gives true, but more=true with an
                        // empty list gives false.
                        if (result.more && result.list != null && result.list.size() != 0) {
                            otherMore = true;
                        } else {
                            otherMore = false;
                        }
                        refreshCallback.onRefreshResult(result, true, otherMore);
                    } else {
                        refreshCallback.onRefreshResult(null, false, false);
                    }
                }
            }

        };

        requestHotNews(listener);

    }

    @Override
    public void onLoadMore(final RefreshCallback<KnightNewsInfo, KnightNewsInfo> refreshCallback) {
        requestHotNews(new ModelRequestListener<KnightNewsInfo>() {

            @Override
            public void onAsyncResponse(KnightNewsInfo result) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String message, KnightNewsInfo result) {
                if (refreshCallback != null) {
                    // Reports success false but passes true as the third argument, while a null
                    // response on the success path passes false.
                    refreshCallback.onLoadMoreResult(result, false, true);
                }
            }

            @Override
            public void onResponse(KnightNewsInfo result) {
                if (refreshCallback != null) {
                    if (result != null) {
                        offset = result.offset;
                        // Forwards the server's more flag unchanged, with no check on list size.
                        refreshCallback.onLoadMoreResult(result, true, result.more);
                    } else {
                        refreshCallback.onLoadMoreResult(null, false, false);
                    }
                }
            }
        });

    }

}
