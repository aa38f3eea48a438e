/*
 * Loads pages of videos for a category and tag pair, tracking a string offset and a more flag
 * across requests. refresh requests a page whose size comes from the page string given to the
 * constructor, while loadMore always asks for 20. Both go through loadVideos, which keeps the
 * request handle in requestTask and lets the response callback filter the feeds before they reach
 * the load listener.
 */
package com.bralefen.video.loader;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.main.exploretag.video.feed.VideoFeedData;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.Utils;
import com.bralefen.video.utils.VideoUtil;
import com.qihoo.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class VideosFromBannerLoader extends BaseVideosDataLoader {
    private String categoryId;
    private String tagId;
    private String offset;
    private String page;
    private boolean more;

    public VideosFromBannerLoader(String categoryid,String tagid, String offset,String page) {
        this.categoryId = categoryid;
        this.tagId = tagid;
        this.offset = offset;
       this.page=page;
       // Paging starts as open, and only a response decides whether more pages exist.
       more=true;
    }

    @Override
    public void refresh() {
        // page must hold a decimal integer. For "10" the request asks for 10 items, and a
        // non-numeric value makes Integer.parseInt throw NumberFormatException.
        loadVideos(Integer.parseInt(page),true);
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
        ModelRequestListener<VideoFeedData> request = new ModelRequestListener<VideoFeedData>() {
            @Override
            public void onFailure(HttpError error, int errno, String errmsg, VideoFeedData response) {
                if (isDestroyed()) {
                    return;
                }
                setLoading(false);
                notifyLoadFailed(enableLoading, R.string.no_more_videos);
            }

            @Override
            public void onResponse(VideoFeedData response) {
                if (isDestroyed()) {
                    return;
                }
                setLoading(false);
                if (response == null) {
                    this.onFailure(null, -1, null, null);
                    return;
                }
                List<BaseFeed> result =response.feeds.data;
                // The returned offset is kept even when the page is empty, so the next call
                // resumes from the server's position.
                offset = response.offset;
                if (Utils.isEmpty(result)) {
                   // An empty page closes paging: later loadVideos calls fail at the isMore check
                   // with no_more_videos without touching the network.
                   more=false;
                    notifyLoadFailed(enableLoading, R.string.no_more_videos);
                    return;
                }
               more=true;
                if (loadListener == null) {
                    return;
                }
                ArrayList<BaseFeed> data = new ArrayList<BaseFeed>();
                for (BaseFeed feed : result) {
                    if (feed == null) {
                        continue;
                    }
                    // Keeps type 4 feeds only. If none survive, the listener gets a no-more-videos
                    // failure even though more stays true.
                    if (feed.type == 4) {
                        data.add(feed);
                    }
                }
                if (Utils.isEmpty(data)) {
                    notifyLoadFailed(enableLoading, R.string.no_more_videos);
                } else {
                    loadListener.onVideosLoaded(data);
                }
            }

            @Override
            public void onAsyncResponse(VideoFeedData response) {
            }
        };
        // size is sent as its decimal string, and the returned handle is kept in requestTask.
        requestTask = VideoUtil.requestBannerVideos(categoryId,tagId, offset, String.valueOf(size), request);
        setLoading(true);
    }
}
