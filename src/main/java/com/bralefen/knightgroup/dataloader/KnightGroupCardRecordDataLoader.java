/*
 * Pages through KnightCardRecord data from NetManagerUtils.getCardRecord, 30 records per request,
 * sending the offset and the page size as strings. onRefresh zeroes the offset before its request.
 * Each successful response overwrites the offset with the value the server returns, and the
 * following onLoadMore sends that value. Refresh and load-more report through separate callback
 * methods. Failures forward whatever result the network layer supplies, with success and more both
 * false.
 */
package com.bralefen.knightgroup.dataloader;

import com.bralefen.knightgroup.NetManagerUtils;
import com.bralefen.knightgroup.bean.KnightCardRecord;
import com.bralefen.main.feed.RecyclerListViewWrapper.RefreshCallback;
import com.bralefen.main.feed.RecyclerListViewWrapper.RefreshListener;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;

/**
 * 获取骑士卡领取记录
 **/
public class KnightGroupCardRecordDataLoader implements RefreshListener<KnightCardRecord, KnightCardRecord> {


    /**
     * Shared by both paths: set to 0 on refresh and replaced by the server's offset after each
     * successful response.
     */
    protected int offset;


    @Override
    public void onRefresh(final RefreshCallback<KnightCardRecord, KnightCardRecord> refreshCallback, boolean fromCache) {
        // The reset happens before the listener is built, but that order does not matter, because
        // only the request line reads the offset.
        offset = 0;

        ModelRequestListener listener = new ModelRequestListener<KnightCardRecord>() {

            @Override
            public void onAsyncResponse(KnightCardRecord result) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String message, KnightCardRecord result) {
                if (refreshCallback != null) {
                    refreshCallback.onRefreshResult(result, false, false);
                }

            }

            @Override
            public void onResponse(KnightCardRecord result) {
                if (refreshCallback != null) {
                    if (result != null) {
                        boolean otherMore = false;
                        // For example, more=true with a 30-item list gives true, while more=true
                        // with an empty list, or more=false, gives false.
                        if (result.more && result.list != null && result.list.size() != 0) {
                            otherMore = true;
                        } else {
                            otherMore = false;
                        }
                        // Storing the offset after the flag is computed changes nothing, because
                        // neither step reads the other's value.
                        offset = result.offset;
                        refreshCallback.onRefreshResult(result, true, otherMore);
                    } else {
                        refreshCallback.onRefreshResult(null, false, false);
                    }
                }
            }

        };

        // On refresh this sends "0" and "30"; String.valueOf turns the ints into the strings that
        // getCardRecord takes.
        NetManagerUtils.getCardRecord(String.valueOf(offset), String.valueOf(30), listener);
    }

    @Override
    public void onLoadMore(final RefreshCallback<KnightCardRecord, KnightCardRecord> refreshCallback) {

        ModelRequestListener listener = new ModelRequestListener<KnightCardRecord>() {

            @Override
            public void onAsyncResponse(KnightCardRecord result) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String message, KnightCardRecord result) {
                if (refreshCallback != null) {
                    refreshCallback.onLoadMoreResult(result, false, false);
                }
            }

            @Override
            public void onResponse(KnightCardRecord result) {
                if (refreshCallback != null) {
                    if (result != null) {
                        offset = result.offset;
                        // Load-more passes the server's more flag through unchanged, with no check
                        // on list size.
                        refreshCallback.onLoadMoreResult(result, true, result.more);
                    } else {
                        refreshCallback.onLoadMoreResult(null, false, false);
                    }
                }
            }

        };
        NetManagerUtils.getCardRecord(String.valueOf(offset), String.valueOf(30), listener);

    }

}
