/*
 * Pages through nearby videos: loadMore requests the next page from the stored offset, and the
 * response callback keeps only type 4 feeds and hands them to the load listener. The offset and
 * the more flag start from the constructor and are overwritten by each successful response, so
 * repeated loadMore calls walk forward page by page. The inherited loading flag stops a second
 * request from starting while one is in flight.
 */
package com.bralefen.video.loader;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.Utils;
import com.bralefen.video.NearbySinglePageFragmentHook;
import com.bralefen.video.VideoListFeed;
import com.bralefen.video.utils.VideoUtil;
import com.qihoo.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoFromNearbyLoader extends BaseVideosDataLoader{
    /**
     * Paging cursor sent with each request and replaced by the offset the server returns.
     */
    private String offset;
    private boolean more;
    public VideoFromNearbyLoader(String offset, boolean more) {
        this.offset = offset;
        this.more = more;
    }
    @Override
    public void refresh() {

    }

    @Override
    public void loadMore() {
        loadVideos(20,true);
    }
    public boolean isMore(){
        return more;
    }
    public void loadVideos(int size, final boolean enableLoading) {
        isLoading();
        isDestroyed();
        isMore();
        // Checks run in this order: first no network, then no more pages, each reported through
        // notifyLoadFailed, and only then a silent return when a request is already running or the
        // loader is destroyed.
        if (!NetworkUtils.isNetworkConnected(BaseApplication.getContext())) {
            notifyLoadFailed(enableLoading, R.string.network_unavailable);
            return;
        }
        if (!isMore()) {
            notifyLoadFailed(enableLoading, R.string.no_more_videos);
            return;
        }
        if (isLoading() || isDestroyed()) {
            return;
        }
        ModelRequestListener<VideoListFeed> request = new ModelRequestListener<VideoListFeed>() {
            @Override
            public void onFailure(HttpError error, int errno, String errmsg, VideoListFeed response) {
                if (isDestroyed()) {
                    return;
                }
                setLoading(false);
                notifyLoadFailed(enableLoading, R.string.no_more_videos);
            }

            @Override
            public void onResponse(VideoListFeed response) {
                if (isDestroyed()) {
                    return;
                }
                setLoading(false);
                if (response == null) {
                    this.onFailure(null, -1, null, null);
                    return;
                }
                // more and offset are stored before the empty check, so an empty page still
                // advances the cursor and can end paging.
                more = response.more;
                List<BaseFeed> result = response.list;
                offset = response.offset;
                if (Utils.isEmpty(result)) {
                    notifyLoadFailed(enableLoading, R.string.no_more_videos);
                    return;
                }
                if (loadListener == null) {
                    return;
                }
                ArrayList<BaseFeed> data = new ArrayList<BaseFeed>();
                for (BaseFeed feed : result) {
                    if (feed == null) {
                        continue;
                    }
                    // Only type 4 feeds are passed on, and null entries and other types are
                    // dropped. A page left empty by this filter is reported as no more videos.
                    if (feed.type == 4) {
                        data.add(feed);
                    }
                }
                if (Utils.isEmpty(data)) {
                    notifyLoadFailed(enableLoading, R.string.no_more_videos);
                } else {
                    NearbySinglePageFragmentHook.onFeedLoaded(response);
                    loadListener.onVideosLoaded(data);
                }
            }

            @Override
            public void onAsyncResponse(VideoListFeed response) {
            }
        };
        VideoUtil.requestNearbyVideos(offset, 20, request);
        // Marked as loading after the request is issued; onFailure and onResponse clear it unless
        // the loader has been destroyed.
        setLoading(true);
    }

}
