/*
 * Pages through a contribution list for one group, 30 entries per request, with a sort type and a
 * date type passed to NetManagerUtils.getContributionList. The group id and sort type are fixed at
 * construction, while the date type can change through setDateType and takes effect on the next
 * request. onRefresh restarts from offset 0. onLoadMore continues from the offset stored by the
 * last successful response. Both paths report more pages only when the server sets more and the
 * returned page is non-empty.
 */
package com.bralefen.knightgroup.dataloader;

import com.bralefen.knightgroup.NetManagerUtils;
import com.bralefen.knightgroup.bean.KnightGroupContribtionBean;
import com.bralefen.main.feed.RecyclerListViewWrapper.RefreshCallback;
import com.bralefen.main.feed.RecyclerListViewWrapper.RefreshListener;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;

/**
 * 贡献列表
 *
 */

public class KnightGroupContributionDataLoader implements RefreshListener<KnightGroupContribtionBean, KnightGroupContribtionBean> {


    /**
     * Both types are passed to the request unchanged; this class gives their values no meaning of
     * its own.
     */
    private int sortType;
    private int dateType;

    protected int offset;
    protected int groupId;



    public KnightGroupContributionDataLoader(int groupId, int sortType, int dateType) {
        this.groupId = groupId;
        this.sortType = sortType;
        this.dateType = dateType;
    }

    /**
     * Does not reset the offset, so onRefresh afterwards pages from 0 under the new date type,
     * while onLoadMore would continue from the old offset with the new date type.
     */
    public void setDateType(int dateType) {
        this.dateType = dateType;
    }


    @Override
    public void onRefresh(final RefreshCallback<KnightGroupContribtionBean, KnightGroupContribtionBean> refreshCallback, boolean fromCache) {
        offset = 0;


        // The arguments go in the order offset, page size 30, sortType, groupId, dateType, and the
        // listener is created inline for this one call.
        NetManagerUtils.getContributionList(offset, 30, sortType, groupId, dateType, new ModelRequestListener<KnightGroupContribtionBean>() {
            @Override
            public void onAsyncResponse(KnightGroupContribtionBean result) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String message, KnightGroupContribtionBean result) {
                if (refreshCallback != null) {
                    refreshCallback.onRefreshResult(result, false, false);
                }

            }

            @Override
            public void onResponse(KnightGroupContribtionBean result) {
                if (refreshCallback != null) {
                    if (result != null) {
                        // The offset is taken from the server before the more flag is worked out,
                        // so a later onLoadMore resumes from where the server says this page
                        // ended.
                        offset = result.offset;
                        boolean otherMore = false;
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
        });
    }

    @Override
    public void onLoadMore(final RefreshCallback<KnightGroupContribtionBean, KnightGroupContribtionBean> refreshCallback) {
        NetManagerUtils.getContributionList(offset, 30, sortType, groupId, dateType, new ModelRequestListener<KnightGroupContribtionBean>() {
            @Override
            public void onAsyncResponse(KnightGroupContribtionBean result) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String message, KnightGroupContribtionBean result) {
                if (refreshCallback != null) {
                    refreshCallback.onLoadMoreResult(result, false, false);
                }
            }

            @Override
            public void onResponse(KnightGroupContribtionBean result) {
                if (refreshCallback != null) {
                    if (result != null) {
                        offset = result.offset;
                        boolean otherMore = false;
                        // For example, more=true with 30 items gives true; more=true with an empty
                        // list gives false; more=false gives false whatever the list holds.
                        if (result.more && result.list != null && result.list.size() != 0) {
                            otherMore = true;
                        } else {
                            otherMore = false;
                        }
                        refreshCallback.onLoadMoreResult(result, true, otherMore);
                    } else {
                        refreshCallback.onLoadMoreResult(null, false, false);
                    }
                }
            }
        });

    }


}
