/*
 * Resolves a fixed set of video ids into playable feeds and, for hot feeds, pages onward through
 * more videos. refresh fetches the feeds for videoIds in one request and turns them into a video
 * list, falling back to a single deleted-origin forward when nothing else is playable. loadMore
 * pages through the hot-feeds source with a page size of 50. It shares the offset, the more flag
 * and the inherited loading flag with refresh, so the two cannot overlap. Results reach the
 * listener as onVideosLoaded, onVideosEmpty or a failure.
 */
package com.bralefen.video.loader;

import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.bean.feed.ForwardFeed;
import com.bralefen.bean.feed.IParser;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.Utils;
import com.bralefen.video.utils.VideoUtil;
import com.qihoo.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class VideosFromIdsLoader extends BaseVideosDataLoader {
    private String videoIds;
    private String feedType;
    private String source;
    private String offset;
    private boolean more;
    public static final int DEFAULT_FLAG = 0;
    /**
     * Parser handed to requestFeeds so the hot-feed response is built as FocusData.
     */
    private IParser<FocusData> focusParser = new FocusData.FocusDataParser();

    public VideosFromIdsLoader(String feedType, String videoIds, boolean more, String offset) {
        this.feedType = feedType;
        this.videoIds = videoIds;
        this.offset = offset;
        // Paging only starts when a feed type is given. A null or empty feedType forces more to
        // false whatever was passed, so loadVideos stops before reaching feedType.equals.
        this.more=!TextUtils.isEmpty(feedType)?more:false;
    }

    @Override
    public void refresh() {
        if (!NetworkUtils.isNetworkConnected(BaseApplication.getContext())) {
            // A missing network is reported twice: through notifyLoadFailed with the resource id,
            // and directly to the listener as text.
            notifyLoadFailed(true, R.string.network_unavailable);
            loadListener.onLoadFailed(StringUtils.getString(R.string.network_unavailable));
            return;
        }
        if (isLoading() || isDestroyed()) {
            return;
        }

        ModelRequestListener<FocusData> request = new ModelRequestListener<FocusData>() {
            @Override
            public void onFailure(HttpError error, int errno, String errmsg, FocusData response) {
                if (isDestroyed()) {
                    return;
                }
                setLoading(false);
                // An empty or null server message is replaced by the generic request-failed
                // string, so the listener always gets text.
                if (TextUtils.isEmpty(errmsg)) {
                    errmsg = StringUtils.getString(R.string.request_failed);
                }
                notifyLoadFailedMessage(true, errmsg);
                loadListener.onLoadFailed(errmsg);
            }

            @Override
            public void onResponse(FocusData response) {
                if (isDestroyed()) {
                    return;
                }
                setLoading(false);
                if (response == null) {
                    this.onFailure(null, -1, null, null);
                    return;
                }
                if (Utils.isEmpty(response.feeds)) {
                    // A response with no feeds at all counts as an empty result, not a failure.
                    loadListener.onVideosEmpty();
                    return;
                }
                ArrayList<BaseFeed> videoFeeds = new ArrayList<BaseFeed>();
                ArrayList<BaseFocusFeed> deleteFeeds = new ArrayList<BaseFocusFeed>();
                for (BaseFeed feed : response.feeds) {
                    if (feed == null) {
                        continue;
                    }
                    // Type 4 feeds are not passed through. Instead a new VideoFeed is built,
                    // carrying only the image and relate id taken from the feed.
                    if (feed.type == 4) {
                        VideoFeed videoFeed = new VideoFeed();
                        videoFeed.image = VideoUtil.getFeedImage(feed);
                        videoFeed.relateid = VideoUtil.getRelateId(feed);
                        videoFeeds.add(videoFeed);
                    } else if (feed.type == 5) {
                        // Type 5 feeds are treated as ForwardFeed. Only those whose origin is a
                        // video are kept, split by whether that origin was deleted.
                        ForwardFeed forwardFeed = (ForwardFeed) feed;
                        if (forwardFeed.originIsVideo()) {
                            //如果该条feed的原feed被删除，显示原视频被删除
                            if (forwardFeed.isOriginDeleted()) {
                                deleteFeeds.add(forwardFeed);
                            } else {
                                videoFeeds.add(forwardFeed);
                            }
                        }
                    }
                }

                // Deleted forwards are shown only when nothing playable exists, and then just the
                // first one. With two deleted forwards A and B and no other videos the list is
                // [A]; with any playable video, both are dropped.
                if (Utils.isEmpty(videoFeeds) && deleteFeeds.size() > 0) {
                    videoFeeds.add(deleteFeeds.get(0));
                }
                //Process what should show when there is no available videos.
                if (videoFeeds.size() > 0) {
                    loadListener.onVideosLoaded(videoFeeds);
                } else {
                    loadListener.onVideosEmpty();
                }

            }

            @Override
            public void onAsyncResponse(FocusData response) {
            }
        };

        VideoUtil.requestVideosByIds(videoIds, request);
        // Set after issuing the request. The isLoading check above then rejects another refresh or
        // loadVideos until onFailure or onResponse clears it.
        setLoading(true);
    }

    @Override
    public void loadMore() {
        loadVideos(50,true);
    }
    public boolean isMore(){
        return more;
    }
    public void loadVideos(int size, final boolean enableLoading) {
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
        // Only the hot_feeds type has a paged source; for any other type nothing is requested and
        // no callback fires.
        if (feedType.equals("hot_feeds")) {
            source = "hotnewfeeds";
            ModelRequestListener<FocusData> request = new ModelRequestListener<FocusData>() {
                @Override
                public void onFailure(HttpError error, int errno, String errmsg, FocusData response) {
                    if (isDestroyed()) {
                        return;
                    }
                    setLoading(false);
                    notifyLoadFailed(enableLoading, R.string.no_more_videos);
                }

                @Override
                public void onResponse(FocusData response) {
                    if (isDestroyed()) {
                        return;
                    }
                    setLoading(false);
                    if (response == null) {
                        this.onFailure(null, -1, null, null);
                        return;
                    }
                    List<BaseFeed> result = response.feeds;
                    // The offset is stored before the empty check. An empty page forces more to
                    // false, while a non-empty one takes more from the response.
                    offset = response.offset;
                    if (Utils.isEmpty(result)) {
                        more=false;
                        notifyLoadFailed(enableLoading, R.string.no_more_videos);
                        return;
                    }
                    more = response.more;
                    if (loadListener == null) {
                        return;
                    }
                    ArrayList<BaseFeed> data = new ArrayList<BaseFeed>();
                    for (BaseFeed feed : result) {
                        if (feed == null) {
                            continue;
                        }
                        // Unlike refresh, feeds are passed on unchanged and forwards are dropped;
                        // only type 4 entries survive.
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
                public void onAsyncResponse(FocusData response) {
                }
            };

            // size is the page size, 50 when called from loadMore, and offset continues from the
            // previous response.
            requestTask = VideoUtil.requestFeeds(null, offset, source, size, request, focusParser, null, "");
            setLoading(true);
        }
    }
}
