/*
 * Fetches one GroupInfo for a group through NetManagerUtils.getGroupInfo and reports it through
 * the refresh callback, never with more pages. A failure whose result carries errno 2212 is
 * delivered as success with that result. Other failures report false. onLoadMore does nothing and
 * calls no callback.
 */
package com.bralefen.knightgroup.dataloader;

import com.bralefen.knightgroup.NetManagerUtils;
import com.bralefen.knightgroup.bean.GroupInfo;
import com.bralefen.main.feed.RecyclerListViewWrapper.RefreshCallback;
import com.bralefen.main.feed.RecyclerListViewWrapper.RefreshListener;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;

public class KnightGroupInfoDataLoader implements RefreshListener<GroupInfo, GroupInfo> {
    private int groupId;
    public KnightGroupInfoDataLoader(int groupId){
        this.groupId = groupId;
    }


    /**
     * Sends a fixed offset "0" and size "100000" as strings together with the group id; no offset
     * is tracked, so every call asks for the same range.
     */
    protected void requestInfo(ModelRequestListener listener) {
        NetManagerUtils.getGroupInfo(String.valueOf(0), String.valueOf(100000), groupId,listener);
    }
    @Override
    public void onRefresh(final RefreshCallback<GroupInfo, GroupInfo> refreshCallback, boolean fromCache) {

        ModelRequestListener listener = new ModelRequestListener<GroupInfo>() {

            @Override
            public void onAsyncResponse(GroupInfo result) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String message, GroupInfo result) {
                if (refreshCallback != null) {
                    // The null check comes first, because errno is read from the result object;
                    // with a null result the failure is reported as false.
                    if (result != null && result.errno == 2212) {
                        refreshCallback.onRefreshResult(result, true, false);
                    } else {
                        refreshCallback.onRefreshResult(result, false, false);
                    }
                }

            }

            @Override
            public void onResponse(GroupInfo result) {
                if (refreshCallback != null) {
                    if (result != null) {
                        refreshCallback.onRefreshResult(result, true, false);
                    } else {
                        refreshCallback.onRefreshResult(null, false, false);
                    }
                }
            }

        };

        requestInfo(listener);
    }
    /**
     * Left empty, so a caller waiting for a load-more result gets no reply from this loader.
     */
    @Override
    public void onLoadMore(final RefreshCallback<GroupInfo, GroupInfo> refreshCallback) {
    }


}
