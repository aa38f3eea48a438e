/*
 * Builds the hall screen as a fixed list of four sections from one GroupHallBean, fetched through
 * NetManagerUtils.getGroupHall. Each successful refresh wraps parts of the response in
 * GroupHallBefall, GroupHallNews, GroupHallTeam and GroupHallRank, in that order, and delivers the
 * list with no further pages. Load-more sends no request; it reports a failed, empty result at
 * once, so the list only changes on refresh.
 */
package com.bralefen.knightgroup.dataloader;

import com.bralefen.knightgroup.NetManagerUtils;
import com.bralefen.knightgroup.bean.GroupHallBase;
import com.bralefen.knightgroup.bean.GroupHallBean;
import com.bralefen.knightgroup.bean.GroupHallBefall;
import com.bralefen.knightgroup.bean.GroupHallNews;
import com.bralefen.knightgroup.bean.GroupHallRank;
import com.bralefen.knightgroup.bean.GroupHallTeam;
import com.bralefen.main.feed.RecyclerListViewWrapper.RefreshCallback;
import com.bralefen.main.feed.RecyclerListViewWrapper.RefreshListener;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 骑士团大厅
 */
public class KnightGroupHallDataLoader implements RefreshListener<List<GroupHallBase>, List<GroupHallBase>> {
    /**
     * Reset to 0 before each refresh request and then set from the response, but onLoadMore here
     * never sends a request, so in this class every request goes out with offset 0.
     */
    protected int offset;


    /**
     * Sends the current offset and a page size of 30 as strings; it is protected, so a subclass
     * can reuse the request with its own listener.
     */
    protected void requestHall(ModelRequestListener<GroupHallBean> listener) {
        NetManagerUtils.getGroupHall(String.valueOf(offset), String.valueOf(30), listener);
    }
    @Override
    public void onRefresh(final RefreshCallback<List<GroupHallBase>, List<GroupHallBase>> refreshCallback, boolean fromCache) {

        ModelRequestListener listener = new ModelRequestListener<GroupHallBean>() {

            @Override
            public void onAsyncResponse(GroupHallBean result) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String message, GroupHallBean result) {
                if (refreshCallback != null) {
                    // A failure passes null, not the server's result, so the callback gets no
                    // partial hall data.
                    refreshCallback.onRefreshResult(null, false, false);
                }
            }

            @Override
            public void onResponse(GroupHallBean result) {
                if (refreshCallback != null) {
                    if (result != null) {
                        offset = result.offset;
                        // The order of these adds fixes the order of sections on screen: befall
                        // data and its link first, rank data last.
                        List<GroupHallBase> list = new ArrayList<>();
                        list.add(new GroupHallBefall(result.befallData,result.allBefallDataUrl));
                        list.add(new GroupHallNews(result.eventData));
                        list.add(new GroupHallTeam(result.bestTeamData));
                        list.add(new GroupHallRank(result.rankData));
                        // More is always false, because the hall arrives as one complete list.
                        refreshCallback.onRefreshResult(list, true, false);

                    } else {
                        refreshCallback.onRefreshResult(null, false, false);
                    }
                }
            }

        };


        offset = 0;
        requestHall(listener);
    }

    @Override
    public void onLoadMore(final RefreshCallback<List<GroupHallBase>, List<GroupHallBase>> refreshCallback) {
        // Answers at once with a failed, empty result, so the list stops asking for more without
        // any network call.
        if(refreshCallback!=null){
            refreshCallback.onLoadMoreResult(null,false,false);
        }
    }


}
