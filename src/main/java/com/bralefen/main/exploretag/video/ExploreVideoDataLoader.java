/*
 * Loads the video tab's data: a ranked video feed, plus an optional hot tag list and an optional
 * banner card. onRefresh goes through requestWithExtras, which resets the paging offset and runs
 * the feed, tag and banner requests together through ConcurrentDataLoader, then combines them into
 * one VideoDataWithTag. onLoadMore goes through requestFeed, which fetches only the next feed page
 * from the offset saved by the previous response. Both paths share the offset and refreshing
 * fields. The static shuffleCounter is shared by every instance.
 */
package com.bralefen.main.exploretag.video;

import android.text.TextUtils;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.CardBean;
import com.bralefen.bean.feed.IParser;
import com.bralefen.location.Location;
import com.bralefen.main.exploretag.video.feed.VideoFeedData;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.requests.RequestUtils;
import com.bralefen.network.ConcurrentDataLoader;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.utils.LivingLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 这里返回整个tab的信息，包括热门tag信息、tab顶部banner、视频流等等
 */
public class ExploreVideoDataLoader implements RecyclerListViewWrapper.RefreshListener<VideoDataWithTag, VideoFeedData> {
    private static final String TAG = "ExploreVideoDataLoader";
    private final String rankName;

    /**
     * These flags decide whether requestWithExtras adds the tag and banner requests; a skipped
     * request leaves null in its slot of the request array.
     */
    private boolean loadTags = false;
    private boolean loadBanner = true;
    /**
     * This is the pull-down flag from the last onRefresh, and later feed requests from onLoadMore
     * and refresh() send the same refresh mode.
     */
    private boolean refreshing;

    public static final String TAG_HOT_VIDEO_MODULE = "tags_hot_video";
    public static final String BANNER_TAB_VIDEO = "banner_tab_video";

    private IParser<VideoFeedData> feedParser = new VideoFeedData.VideoFeedDataParser();
    private IParser<CardBean> cardParser = new CardBean.CardBeanParser();
    /**
     * Reads the module object under TAG_HOT_VIDEO_MODULE, parses its "value" string again as JSON,
     * and collects its "tags" array. For example, a value of {"tags":["a","b"]} gives [a, b]. Any
     * exception is logged, and the list built so far, often empty, is returned instead of
     * throwing.
     */
    private static final IParser<List<String>> tagParser = new IParser<List<String>>() {
        @Override
        public List<String> parse(JSONObject jsonObject) {
            List<String> list = new ArrayList<>();
            try {
                JSONObject object = jsonObject.optJSONObject(TAG_HOT_VIDEO_MODULE);
                JSONObject valueObj = new JSONObject(object.optString("value"));
                JSONArray tagArray = valueObj.optJSONArray("tags");
                for (int i = 0; i < tagArray.length(); i++) {
                    list.add(tagArray.optString(i));
                }
            } catch (Exception e) {
                LivingLog.log(TAG, "parse video tag failed");
            }
            return list;
        }
    };

    public ExploreVideoDataLoader(String rankName, boolean loadBanner) {
        this.rankName = rankName;
        this.loadBanner = loadBanner;
    }

    /**
     * Requests the feed page after the current offset with no callback, so the response only
     * updates offset.
     */
    public void refresh() {
        requestFeed(null, refreshing);
    }

    private void requestWithExtras(final RecyclerListViewWrapper.RefreshCallback<VideoDataWithTag, VideoFeedData> callback, boolean refresh) {
        // Clearing offset makes buildFeedRequest ask for the first page, and with shuffling on it
        // also advances shuffleCounter.
        offset = null;
        final ModelAdapterRequest<VideoFeedData> feedRequest = buildFeedRequest();
        feedRequest.setRefresh(refresh);
        final ModelAdapterRequest<List<String>> tagRequest = loadTags ? buildTagRequest() : null;
        final ModelAdapterRequest<CardBean> bannerRequest = loadBanner ? buildBannerRequest() : null;
        ConcurrentDataLoader loader = new ConcurrentDataLoader();
        // The request array and the class array are positional: slot 0 is the feed, 1 the tags, 2
        // the banner. onComplete reads the results at the same indices.
        loader.loadAdapterModels(new ModelAdapterRequest[]{feedRequest, tagRequest, bannerRequest},
                new Class[]{VideoFeedData.class, List.class, CardBean.class},
                new ConcurrentDataLoader.Callbacks() {
                    @Override
                    public void onComplete(Object[] objects) {
                        // If every slot came back null, whether failed or skipped, the refresh is
                        // reported as failed with no data.
                        if (objects == null || ConcurrentDataLoader.isAllNull(objects)) {
                            if (callback != null) {
                                callback.onRefreshResult(null, false, false);
                            }
                            return;
                        }
                        VideoFeedData videoFeedData = null;
                        if (objects.length > 0 && objects[0] instanceof VideoFeedData) {
                            videoFeedData = (VideoFeedData) objects[0];
                            // Saves the first page's offset so that onLoadMore continues from it.
                            offset = videoFeedData.offset;
                            List<BaseFeed> feeds = null;
                            if (videoFeedData.feeds != null) {
                                feeds = videoFeedData.feeds.data;
                            }
                        }

                        List<String> tags = null;
                        if (objects.length > 1 && objects[1] instanceof List) {
                            tags = (List<String>) objects[1];
                        }

                        CardBean cardBean = null;
                        if (objects.length > 2 && objects[2] instanceof CardBean) {
                            cardBean = (CardBean) objects[2];
                        }

                        // Success is reported even when only the tags or the banner arrived;
                        // hasMore is false when the feed is missing.
                        if (callback != null) {
                            boolean hasMore = videoFeedData != null && videoFeedData.more;
                            callback.onRefreshResult(new VideoDataWithTag(videoFeedData, tags, cardBean), true, hasMore);
                        }
                    }
                });
    }

    private void requestFeed(final RecyclerListViewWrapper.RefreshCallback<VideoDataWithTag, VideoFeedData> callback, boolean refresh) {
        final ModelAdapterRequest<VideoFeedData> feedRequest = buildFeedRequest();
        feedRequest.setRefresh(refresh);

        ConcurrentDataLoader loader = new ConcurrentDataLoader();
        loader.loadAdapterModels(new ModelAdapterRequest[]{feedRequest},
                new Class[]{VideoFeedData.class},
                new ConcurrentDataLoader.Callbacks() {
                    @Override
                    public void onComplete(Object[] objects) {
                        if (objects == null && callback != null) {
                            callback.onLoadMoreResult(null, false, false);
                        }
                        if (objects == null) {
                            return;
                        }

                        VideoFeedData videoFeedData = null;
                        List<BaseFeed> feeds = null;
                        if (objects.length > 0 && objects[0] instanceof VideoFeedData) {
                            videoFeedData = (VideoFeedData) objects[0];
                            if (videoFeedData != null) {
                                offset = videoFeedData.offset;
                                if (videoFeedData.feeds != null) {
                                    feeds = videoFeedData.feeds.data;
                                }
                            }
                        }

                        // A response with no feed list counts as a failure, even though its offset
                        // has already been saved.
                        if (feeds == null) {
                            if (callback != null) {
                                callback.onLoadMoreResult(null, false, false);
                            }
                        } else {
                            boolean hasMore = videoFeedData != null && videoFeedData.more;
                            if (callback != null) {
                                callback.onLoadMoreResult(videoFeedData, true, hasMore);
                            }
                        }
                    }
                });
    }

    /** The hot video tags (also the tags SelectVideoTagActivity offers). */
    public static ModelAdapterRequest<List<String>> buildTagRequest() {
        // Posts the module name so the server returns that module's config, which tagParser then
        // turns into the tag list.
        ModelAdapterRequest<List<String>> req = new ModelAdapterRequest<>(1, HttpConstant.Other.MODULE_CONFIG);
        req.setParser(tagParser);
        req.addPostParameter("module", TAG_HOT_VIDEO_MODULE);
        return req;
    }

    /**
     * Paging cursor from the last feed response; null or empty means the next request asks for the
     * first page.
     */
    String offset;

    private ModelAdapterRequest<VideoFeedData> buildFeedRequest() {
        ModelAdapterRequest<VideoFeedData> req = new ModelAdapterRequest<>(HttpConstant.TOPIC.RANK_FEED);
        req.setParser(feedParser);
        req.addGetParameter("num", "20");
        req.addGetParameter("name", rankName);
        // Follow-up pages send the offset, while first-page requests advance shuffleCounter when
        // shuffling is on.
        if (!TextUtils.isEmpty(offset)) {
            req.addGetParameter("offset", offset);
        } else if (shuffleEnabled) {
            shuffleCounter++;
        }
        // The counter starts at -1, so the first first-page load makes it 0 and sends shuffle "0".
        // The next two make it 1 and 2 and send "1", and 3 sends "0" again, so every third first
        // page is unshuffled. Follow-up pages send the same value as their first page.
        if (shuffleEnabled) {
            req.addGetParameter("shuffle", shuffleCounter % 3 == 0 ? "0" : "1");
        }
        req.addGetParameter("district", Location.getDistrict());
        req.addGetParameter("privacy", "Y");
        return req;
    }

    private ModelAdapterRequest<CardBean> buildBannerRequest() {
        ModelAdapterRequest<CardBean> req = RequestUtils.createCardRequest(BANNER_TAB_VIDEO);
        req.setParser(cardParser);
        return req;
    }

    /**
     * Because it is static, every loader instance advances one shared shuffle cycle.
     */
    public static int shuffleCounter = -1;
    private boolean shuffleEnabled = true;

    public void setShuffleEnabled(boolean enable) {
        this.shuffleEnabled = enable;
    }

    @Override
    public void onRefresh(RecyclerListViewWrapper.RefreshCallback<VideoDataWithTag, VideoFeedData> callback, boolean isPullDown) {
        this.refreshing = isPullDown;
        requestWithExtras(callback, isPullDown);
    }

    @Override
    public void onLoadMore(RecyclerListViewWrapper.RefreshCallback<VideoDataWithTag, VideoFeedData> callback) {
        // Uses the pull-down flag saved by the last onRefresh.
        requestFeed(callback, refreshing);
    }

    public String getOffset() {
        return offset;
    }
}
