package com.bralefen.main.home.data;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The home feed that GlobalFragment shows: the hot feed (FEED/HOT_FEED) page by page. A load from
 * offset 0 replaces the list, a later one adds its page; {@link #getOffset()} is where the next
 * page starts, 0 once no page follows.
 */
public class FeedManager {

    /** Told when a page has arrived (or failed). */
    public interface Listener {
        void onLoaded(boolean success);
    }

    private static final FeedManager INSTANCE = new FeedManager();

    private final List<BaseFeed> feeds = new ArrayList<>();
    private int offset;

    public static FeedManager getInstance() {
        return INSTANCE;
    }

    public List<BaseFeed> getFeeds() {
        return feeds;
    }

    public int getOffset() {
        return offset;
    }

    public void remove(BaseFeed feed) {
        feeds.remove(feed);
    }

    public void load(final int from, final Listener listener) {
        JsonRequest request = new JsonRequest(HttpConstant.FEED.HOT_FEED, new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                JSONObject data = json == null ? null : json.optJSONObject("data");
                if (data == null) {
                    onFailure(null, -1, null, json);
                    return;
                }
                FocusData page = FocusData.fromJSON(data);
                if (from == 0) {
                    feeds.clear();
                }
                if (page.feeds != null) {
                    feeds.addAll(page.feeds);
                }
                int next = 0;
                try {
                    next = page.more ? Integer.parseInt(page.offset) : 0;
                } catch (NumberFormatException e) {
                    next = 0;
                }
                offset = next;
                listener.onLoaded(true);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject data) {
                listener.onLoaded(false);
            }
        });
        request.addGetParameter("offset", String.valueOf(from));
        HttpClient.executeAsync(request);
    }
}
