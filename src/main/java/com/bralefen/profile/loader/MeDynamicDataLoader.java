/*
 * Pages through one user's feed for a RecyclerListViewWrapper list. Refresh and load-more send the
 * same USER_FEEDS request with repost=Y, privacy=Y and ten items per page; a refresh first clears
 * the stored offset and notifies the DataLoaderListener. Each response hands its FocusData to the
 * callback, lets its more flag decide whether paging continues, and saves its offset for the next
 * load-more.
 */
package com.bralefen.profile.loader;

import android.text.TextUtils;

import com.bralefen.bean.feed.FocusData;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;

import java.util.HashMap;

public class MeDynamicDataLoader implements RecyclerListViewWrapper.RefreshListener<FocusData, FocusData> {
    private String offset;
    private String uid;
    private int pageSize = 10;
    /**
     * When true, every request also sends banner=1.
     */
    private boolean showBanner;
    /**
     * Notified at the start of each refresh, before the request is sent.
     */
    private final DataLoaderListener listener;
    /**
     * Remembers the focusRefresh value of the latest refresh so load-more requests reuse it.
     */
    private boolean refresh = false;

    public MeDynamicDataLoader(String connId, boolean show, DataLoaderListener listener) {
        this.uid = connId;
        this.showBanner = show;
        this.listener = listener;
    }

    public interface DataLoaderListener {
        public void onRefreshStart();
    }

    /**
     * Cursor saved from the latest response; null before any response and right after a refresh
     * starts.
     */
    public String getOffset() {
        return offset;
    }

    @Override
    public void onRefresh(RecyclerListViewWrapper.RefreshCallback<FocusData, FocusData> callback, boolean focusRefresh) {
        if (listener != null) {
            listener.onRefreshStart();
        }
        // Cleared here, so the offset check below finds nothing and a refresh always asks for the
        // first page.
        offset = null;
        this.refresh = focusRefresh;
        // This local shadows the DataLoaderListener field for the rest of the method; the request
        // below receives this one.
        ModelRequestListener<FocusData> listener = new ModelRequestListener<FocusData>() {
            @Override
            public void onFailure(HttpError error, int responseCode, String message, FocusData object) {
                callback.onRefreshResult(null, false, false);
            }

            @Override
            public void onResponse(FocusData focusData) {
                if (callback == null) {
                    return;
                }

                if (focusData != null) {
                    // The server's more flag decides directly whether the list may load further
                    // pages.
                    callback.onRefreshResult(focusData, true, focusData.more);
                    offset = focusData.offset;
                } else {
                    // A null body is reported the same way as onFailure, with false as the second
                    // argument.
                    callback.onRefreshResult(null, false, false);
                }
            }

            @Override
            public void onAsyncResponse(FocusData response) {

            }
        };
        HashMap<String, String> postParams = new HashMap<>();
        if (!TextUtils.isEmpty(offset)) {
            postParams.put("offset", offset);
        }
        postParams.put("repost", "Y");
        postParams.put("uid", uid);
        postParams.put("num", String.valueOf(pageSize));
        postParams.put("privacy", "Y");
        if (showBanner) {
            postParams.put("banner", "1");
        }
        ModelAdapterRequest request = new ModelAdapterRequest(1, HttpConstant.FEED.USER_FEEDS, listener);
        request.setRefresh(focusRefresh);
        request.setParser(new FocusData.FocusDataParser());
        request.setPostParameters(postParams);
        HttpClient.executeAsync(request);
    }


    @Override
    public void onLoadMore(RecyclerListViewWrapper.RefreshCallback<FocusData, FocusData> callback) {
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
                    callback.onLoadMoreResult(focusData, true, focusData.more);
                    // Saving the new offset means the next onLoadMore continues after this page.
                    offset = focusData.offset;
                } else {
                    callback.onLoadMoreResult(null, false, false);
                }
            }

            @Override
            public void onAsyncResponse(FocusData response) {

            }
        };
        HashMap<String, String> postParams = new HashMap<>();
        if (!TextUtils.isEmpty(offset)) {
            postParams.put("offset", offset);
        }
        postParams.put("repost", "Y");
        postParams.put("uid", uid);
        postParams.put("num", String.valueOf(pageSize));
        postParams.put("privacy", "Y");
        if (showBanner) {
            postParams.put("banner", "1");
        }
        ModelAdapterRequest request = new ModelAdapterRequest(1, HttpConstant.FEED.USER_FEEDS, listener);
        request.setParser(new FocusData.FocusDataParser());
        request.setPostParameters(postParams);
        // Reuses the flag saved by the last onRefresh; it stays false until a refresh has run.
        request.setRefresh(refresh);
        HttpClient.executeAsync(request);
    }
}
