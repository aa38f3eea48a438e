package com.bralefen.main.focus;

import android.text.TextUtils;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.bean.feed.IParser;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.Request.ModelAdapterRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The requests and answers of the focus page: one page of the focus feed, and the lives of the
 * followed anchors together with the recommended ones (the page behind its "more" button).
 */
public class ExploreFocusDataLoader {

    /**
     * One page of the focus feed (GET, the caller sets the listener and executes it). offset is left
     * out for the first page, dataSource when empty; needCache lets the answer be cached.
     */
    public static ModelAdapterRequest<FocusData> buildRequest(String offset, boolean needCache, String dataSource) {
        ModelAdapterRequest<FocusData> request = new ModelAdapterRequest<>(HttpConstant.FEED.FOCUS);
        request.setParser(new FocusData.FocusDataParser());
        if (!TextUtils.isEmpty(offset)) {
            request.addGetParameter("offset", offset);
        }
        if (!TextUtils.isEmpty(dataSource)) {
            request.addGetParameter("data_source", dataSource);
        }
        request.setShouldCache(needCache);
        return request;
    }

    /** One loaded page of the focus list, the count of followed users, and whether it was a refresh. */
    public static class ExploreFocusDataWrapper {
        private final FocusData focusData;
        private final int followCount;
        private final boolean refresh;

        public ExploreFocusDataWrapper(FocusData focusData, int followCount, boolean refresh) {
            this.focusData = focusData;
            this.followCount = followCount;
            this.refresh = refresh;
        }

        public FocusData getFocusData() {
            return focusData;
        }

        public int getFollowCount() {
            return followCount;
        }

        public boolean isRefresh() {
            return refresh;
        }
    }

    /**
     * The lives of the followed anchors (feeds) and the recommended lives (rec), with the cursor of
     * the next page.
     */
    public static class ExploreFocusAndRecommend {
        private List<LiveFeed> feeds;
        private List<LiveFeed> rec;
        private String offset;
        private boolean more;

        public List<LiveFeed> getFeeds() {
            return feeds;
        }

        public List<LiveFeed> getRec() {
            return rec;
        }

        public String getOffset() {
            return offset;
        }

        public boolean isMore() {
            return more;
        }

        /** Only live feeds are kept; a missing array gives a null list. */
        private static List<LiveFeed> liveFeeds(JSONArray array) {
            if (array == null) {
                return null;
            }
            List<LiveFeed> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                BaseFeed feed = BaseFeed.fromJSON(array.optJSONObject(i));
                if (feed instanceof LiveFeed) {
                    list.add((LiveFeed) feed);
                }
            }
            return list;
        }

        public static ExploreFocusAndRecommend fromJSON(JSONObject json) {
            ExploreFocusAndRecommend data = new ExploreFocusAndRecommend();
            data.feeds = liveFeeds(json.optJSONArray("feeds"));
            data.rec = liveFeeds(json.optJSONArray("rec"));
            data.offset = json.optString("offset");
            data.more = json.optBoolean("more");
            return data;
        }
    }

    public static class ExploreFocusAndRecommendParser implements IParser<ExploreFocusAndRecommend> {
        @Override
        public ExploreFocusAndRecommend parse(JSONObject json) throws JSONException {
            return ExploreFocusAndRecommend.fromJSON(json);
        }
    }
}
