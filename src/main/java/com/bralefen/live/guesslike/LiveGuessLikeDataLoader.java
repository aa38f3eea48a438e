/*
 * Supplies the guess-like list to a RecyclerListViewWrapper. A refresh resets the offset to 0,
 * passes three requests together to ConcurrentDataLoader (the paged guess-like list, the followed
 * anchors' live list, and the platform-recommended anchors), and bundles whichever results parsed
 * into a LiveFeedDataWithFollow. A load-more requests only the guess-like list from the stored
 * offset and returns its feeds. The offset field is shared state between the two paths: each
 * successful guess-like response overwrites it with the server's value, and the next load-more
 * sends it.
 */
package com.bralefen.live.guesslike;

import android.os.SystemClock;
import android.text.TextUtils;

import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.env.AppEnvLite;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.network.ConcurrentDataLoader;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.utils.ToastUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveGuessLikeDataLoader implements RecyclerListViewWrapper.RefreshListener<LiveGuessLikeDataLoader.LiveFeedDataWithFollow, List<LiveFeed>> {

    private static final String TAG = "LiveGuessLikeDataLoader";
    private String liveId;
    private LiveGuessLikeBean.LiveGuessLikeBeanParser liveGuessLikeParser;
    private MyFollowDataBean.MyFollowDataBeanParser myFollowParser;
    private PlatformSuggestDataBean.PlatformSuggestDataBeanParser platformSuggestParser;
    private TitleDataCallback titleCallback;

    /**
     * The paging cursor: set to 0 on refresh, then replaced by the offset each guess-like response
     * carries.
     */
    protected int offset;
    /**
     * An SystemClock.elapsedRealtime reading in milliseconds. It stays 0 until
     * setLiveIdAndStartTime is called, and then the duration sent is the whole time since boot.
     */
    private long startTime;

    /**
     * The parsers are built once and reused by every refresh; titleCallback is only stored.
     */
    public LiveGuessLikeDataLoader(String liveId, TitleDataCallback titleCallback) {
        this.liveGuessLikeParser = new LiveGuessLikeBean.LiveGuessLikeBeanParser();
        this.myFollowParser = new MyFollowDataBean.MyFollowDataBeanParser();
        this.platformSuggestParser = new PlatformSuggestDataBean.PlatformSuggestDataBeanParser();
        this.liveId = liveId;
        this.titleCallback = titleCallback;
    }

    public void setLiveIdAndStartTime(String liveId, long startTime) {
        this.liveId = liveId;
        this.startTime = startTime;
    }

    @Override
    public void onRefresh(RecyclerListViewWrapper.RefreshCallback<LiveFeedDataWithFollow, List<LiveFeed>> callback, boolean bFromCache) {
        offset = 0;
        // The request and class arrays share their slot order (0 guess-like, 1 follow, 2 platform
        // suggest), and onComplete reads the results by the same slots.
        ModelAdapterRequest[] requests = new ModelAdapterRequest[3];
        // 猜你喜欢接口
        long duration = (SystemClock.elapsedRealtime() - startTime) / 1000;
        // Asks for 40 items starting at offset 0.
        requests[0] = LiveGuessLikeNetUtils.createGuessLikeRequest(liveId,
                String.valueOf(offset), String.valueOf(40), duration);
        requests[0].setParser(liveGuessLikeParser);
        // 我关注的主播正在直播接口
        requests[1] = LiveGuessLikeNetUtils.createMyFollowRequest(liveId);
        requests[1].setParser(myFollowParser);
        // 平台推荐的主播接口
        requests[2] = LiveGuessLikeNetUtils.createPlatformSuggestRequest(liveId);
        requests[2].setParser(platformSuggestParser);

        Class<?>[] classes = new Class<?>[3];
        classes[0] = LiveGuessLikeBean.class;
        classes[1] = MyFollowDataBean.class;
        classes[2] = PlatformSuggestDataBean.class;

        ConcurrentDataLoader loader = new ConcurrentDataLoader();
        loader.loadAdapterModels(requests, classes, new ConcurrentDataLoader.Callbacks() {

            @Override
            public void onComplete(Object[] results) {
                // If isAllNull reports every slot empty, the refresh is reported as failed, with
                // no data and no more pages.
                if (ConcurrentDataLoader.isAllNull(results)) {
                    callback.onRefreshResult(null, false, false);
                    return;
                }
                final int length = results.length;
                LiveGuessLikeBean feedListBean = null;
                MyFollowDataBean followBean = null;
                boolean more = false;

                // Each slot is checked by type. A failed or mistyped result leaves only that bean
                // null while the others are still delivered, and the refresh still counts as a
                // success.
                if (length > 0) {
                    Object result = results[0];
                    if (result instanceof LiveGuessLikeBean) {
                        feedListBean = (LiveGuessLikeBean) result;
                        // more and offset come only from the guess-like result. If that result
                        // failed, more stays false and offset stays at the 0 set above.
                        more = feedListBean.more;
                        offset = feedListBean.offset;
                    }
                }
                if (length > 1) {
                    Object result = results[1];
                    if (result instanceof MyFollowDataBean) {
                        followBean = (MyFollowDataBean) result;
                    }
                }
                PlatformSuggestDataBean platformSuggestBean = null;
                if (length > 2) {
                    Object result = results[2];
                    if (result instanceof PlatformSuggestDataBean) {
                        platformSuggestBean = (PlatformSuggestDataBean) result;
                    }
                }
                LiveFeedDataWithFollow data = new LiveFeedDataWithFollow(
                        feedListBean, followBean, platformSuggestBean);
                callback.onRefreshResult(data, true, more);
            }
        });
    }

    @Override
    public void onLoadMore(final RecyclerListViewWrapper.RefreshCallback<LiveFeedDataWithFollow, List<LiveFeed>> callback) {
        HttpListener<String> httpListener = new HttpListener<String>() {
            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response) || callback == null) {
                    callback.onLoadMoreResult(null, false, false);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    LiveGuessLikeBean feedListBean = LiveGuessLikeBean.fromJSON(json);
                    boolean more = feedListBean.more;
                    // A page that claims more but carries no feeds is turned into more = false, so
                    // an empty page ends paging.
                    if (more) {
                        List<LiveFeed> feeds = feedListBean.feeds;
                        if (feeds == null || feeds.size() == 0) {
                            more = false;
                        }
                    }
                    // The offset is updated even when more is false.
                    offset = feedListBean.offset;
                    callback.onLoadMoreResult(feedListBean.feeds, true, more);
                } catch (JSONException e) {
                    e.getLocalizedMessage();
                    callback.onLoadMoreResult(null, false, false);
                }
            }

            @Override
            public void onFailure(HttpError error) {
                // The toast is shown only when the device is offline; any other failure only
                // reaches the callback.
                if (!HttpUtilsLite.isNetworkConnected(AppEnvLite.getContext())) {
                    ToastUtils.showToast(AppEnvLite.getContext(), "网络出现异常，请检查网络情况");
                }
                if (callback != null) {
                    callback.onLoadMoreResult(null, false, false);
                }
            }
        };
        LiveGuessLikeNetUtils.requestGuessLike(liveId,
                String.valueOf(offset), String.valueOf(40),
                httpListener);
    }

    /**
     * Carries the three refresh results; any of them may be null.
     */
    public static class LiveFeedDataWithFollow {

        public LiveGuessLikeBean liveGuessLikeBean;
        public MyFollowDataBean myFollowBean;
        public PlatformSuggestDataBean platformSuggestBean;

        public LiveFeedDataWithFollow(LiveGuessLikeBean liveGuessLikeBean, MyFollowDataBean myFollowBean,
                                      PlatformSuggestDataBean platformSuggestBean) {
            this.liveGuessLikeBean = liveGuessLikeBean;
            this.myFollowBean = myFollowBean;
            this.platformSuggestBean = platformSuggestBean;
        }
    }

    /**
     * Declares no methods; the loader only stores the instance.
     */
    public interface TitleDataCallback {
    }

}
