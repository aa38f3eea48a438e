/*
 * Loads the data for a screen showing a user's followings and their feed, through the
 * RecyclerListViewWrapper refresh contract. A refresh fires two requests together through
 * ConcurrentDataLoader, one for the followings list and one for the first feed page, combines both
 * into a FollowsBean and reports it to the callback. Load-more fetches only further feed pages.
 * The offset field links the calls: each feed response stores its offset, and the next feed
 * request sends it to continue from there.
 */
package com.bralefen.profile.loader;

import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.me.bean.FollowInfo;
import com.bralefen.network.ConcurrentDataLoader;
import com.bralefen.network.ConcurrentFailedResult;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.profile.ta.FollowsBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

import java.util.HashMap;

/*
 * 他的关注的动态数据加载
 * */
public class FollowsDataLoader implements RecyclerListViewWrapper.RefreshListener<FollowsBean, FocusData> {

    /**
     * User whose followings and feed are requested; sent as the uid parameter of every request.
     */
    private String uid;
    /**
     * Paging cursor from the last feed response; null or empty means the next feed request omits
     * it and starts from the first page.
     */
    private String offset;
    /**
     * Set from the fromCache argument of onRefresh and copied into every request through
     * setRefresh, load-more included.
     */
    private boolean refresh;
    /**
     * Sent as except_his on every feed request; nothing here changes it.
     */
    private String exceptHis = "Y";

    public FollowsDataLoader(String uid) {
        this.uid = uid;
    }

    @Override
    public void onRefresh(RecyclerListViewWrapper.RefreshCallback<FollowsBean, FocusData> callback, boolean fromCache) {
        // Cleared before the requests are built so the feed request of a refresh carries no offset
        // and fetches the first page.
        offset = null;
        this.refresh = fromCache;

        ModelAdapterRequest followRequest = buildFollowRequest();
        ModelAdapterRequest feedRequest = buildFeedRequest();

        ModelAdapterRequest[] jsonRequests = new ModelAdapterRequest[]{
                followRequest, feedRequest
        };
        Class[] modelClasses = new Class[]{
                FollowInfo.class, FocusData.class
        };

        ConcurrentDataLoader dataLoader = new ConcurrentDataLoader();
        // Results are read by position in request order, so index 0 holds the FollowInfo and index
        // 1 the FocusData.
        dataLoader.loadAdapterModels(jsonRequests, modelClasses, new ConcurrentDataLoader.Callbacks() {
            @Override
            public void onComplete(Object[] result) {
                if (callback == null) {
                    return;
                }
                // When nothing came back, a toast may be shown for the followings request's
                // failure. The callback then gets no data, the current network state as its second
                // argument, and no more pages.
                if (result == null || ConcurrentDataLoader.isAllNull(result)) {
                    if (dataLoader != null) {
                        showLoadError(dataLoader);
                    }
                    if (callback != null) {
                        boolean isNetConnect = HttpUtilsLite.isNetworkConnected(BaseApplication.getContext());
                        callback.onRefreshResult(null, isNetConnect, false);
                    }
                    return;
                }

                // 解析关注接口返回
                FollowInfo followInfo = null;
                if (result.length > 0 && result[0] instanceof FollowInfo) {
                    followInfo = (FollowInfo) result[0];
                }

                // 解析动态返回
                FocusData focusData = null;
                if (result.length > 1 && result[1] instanceof FocusData) {
                    focusData = (FocusData) result[1];
                    if (null != focusData) {
                        // Storing the feed offset here lets a following onLoadMore continue after
                        // this page.
                        FollowsDataLoader.this.offset = focusData.offset;
                    }
                }

                // 更新 UI
                if (callback != null) {
                    FollowsBean followsBean = new FollowsBean(followInfo, focusData);
                    // When hasFollows is false, the feed is discarded and an empty result is
                    // reported even if feed data arrived.
                    if (followsBean.hasFollows()) {
                        // More pages are assumed whenever this page held at least one feed; only
                        // an empty or missing list ends paging.
                        boolean hasMore = focusData != null
                                && focusData.feeds != null
                                && focusData.feeds.size() > 0;
                        callback.onRefreshResult(followsBean, true, hasMore);
                    } else {
                        // 没有关注数据直接更新空 UI 界面
                        callback.onRefreshResult(null, true, false);
                    }
                }
            }
        });
    }

    private ModelAdapterRequest buildFeedRequest() {
        HashMap<String, String> postParams = new HashMap<>();
        if (!TextUtils.isEmpty(offset)) {
            postParams.put("offset", offset);
        }
        // String.valueOf on a null uid yields the text "null" rather than leaving the parameter
        // out.
        postParams.put("uid", String.valueOf(uid));
        postParams.put("num", String.valueOf(20));
        postParams.put("privacy", "Y");
        postParams.put("except_his", exceptHis);

        ModelAdapterRequest request = new ModelAdapterRequest(1, HttpConstant.FEED.FOLLOWS_FEED);
        request.setParser(new FocusData.FocusDataParser());
        request.setPostParameters(postParams);
        request.setRefresh(refresh);
        return request;
    }

    /**
     * Asks for the first 12 followings of uid with simple set to 1; the offset is fixed at 0, so
     * this list is never paged.
     */
    private ModelAdapterRequest buildFollowRequest() {
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("offset", String.valueOf(0));
        postParams.put("num", String.valueOf(12));
        postParams.put("uid", uid);
        postParams.put("simple", "1");
        ModelAdapterRequest request = new ModelAdapterRequest(1, HttpConstant.Login.FOLLOWINGS);
        request.setParser(new FollowInfo.FollowInfoParser());
        request.setPostParameters(postParams);
        request.setRefresh(refresh);
        return request;
    }

    /**
     * Looks only at the failure of the first request, the followings one. A toast appears just for
     * codes 1103 and 1105, with 1105 using a fixed string resource instead of the server message;
     * any other code stays silent.
     */
    private void showLoadError(ConcurrentDataLoader dataLoader) {
        ConcurrentFailedResult result = dataLoader.getFailedResult(0);
        if (result != null) {
            String errorToast = UserNetHelper.getErrorMessage(result.errorCode, result.errorMessage);
            if (1103 == result.errorCode || 1105 == result.errorCode) {
                if (result.errorCode == 1105) {
                    errorToast = StringUtils.getString(R.string.error_code_1105_tip);
                }
                ToastUtils.showToast(BaseApplication.getContext(), errorToast);
            }
        }
    }

    /*
     * 获取更多动态
     * */
    @Override
    public void onLoadMore(RecyclerListViewWrapper.RefreshCallback<FollowsBean, FocusData> callback) {
        // A failure reports no data and no more pages so the list stops loading.
        ModelRequestListener<FocusData> listener = new ModelRequestListener<FocusData>() {
            @Override
            public void onFailure(HttpError error, int responseCode, String message, FocusData object) {
                if (callback != null) {
                    callback.onLoadMoreResult(null, false, false);
                }
            }

            @Override
            public void onResponse(FocusData focusData) {
                if (callback == null) {
                    return;
                }

                if (focusData != null) {
                    boolean hasMore = focusData.feeds != null
                            && focusData.feeds.size() > 0;
                    callback.onLoadMoreResult(focusData, true, hasMore);
                    // The offset is updated after the callback runs, so code reacting inside
                    // onLoadMoreResult still sees the previous offset.
                    offset = focusData.offset;
                } else {
                    callback.onLoadMoreResult(null, true, false);
                }
            }

            @Override
            public void onAsyncResponse(FocusData response) {

            }
        };

        // Same parameters as buildFeedRequest, so the page continues from the offset left by the
        // last refresh or load-more; with no offset yet it fetches the first page again.
        HashMap<String, String> postParams = new HashMap<>();
        if (!TextUtils.isEmpty(offset)) {
            postParams.put("offset", offset);
        }
        postParams.put("uid", String.valueOf(uid));
        postParams.put("num", String.valueOf(20));
        postParams.put("privacy", "Y");
        postParams.put("except_his", exceptHis);

        ModelAdapterRequest request = new ModelAdapterRequest(1, HttpConstant.FEED.FOLLOWS_FEED, listener);
        request.setParser(new FocusData.FocusDataParser());
        request.setPostParameters(postParams);
        request.setRefresh(refresh);

        // Runs asynchronously; the outcome arrives through the listener's onResponse or onFailure.
        HttpClient.executeAsync(request);
    }
}
