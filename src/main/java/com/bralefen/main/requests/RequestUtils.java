package com.bralefen.main.requests;

import android.text.TextUtils;

import com.bralefen.bean.feed.CardBean;
import com.bralefen.bean.feed.IParser;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.Request.ModelAdapterRequest;

/**
 * Builds the feed-list requests of the explore and topic pages (GET; the caller executes them).
 */
public class RequestUtils {

    /**
     * A GET request on a ready url; the caller sets the parser.
     */
    public static <T> ModelAdapterRequest<T> createRequest(String url) {
        return new ModelAdapterRequest<>(url);
    }

    /**
     * The banner cards shown at one position of a page; the caller sets the parser.
     */
    public static ModelAdapterRequest<CardBean> createCardRequest(String position) {
        ModelAdapterRequest<CardBean> request = new ModelAdapterRequest<>(HttpConstant.HOME.BANNER);
        request.addGetParameter("position", position);
        return request;
    }

    public static ModelAdapterRequest<CardBean> getCardRequest(IParser<CardBean> parser, String position) {
        ModelAdapterRequest<CardBean> request = createCardRequest(position);
        request.setParser(parser);
        return request;
    }

    /**
     * One page of the feeds of a category. offset is left out for the first page. extraParam is a
     * query string ("a=1&b=2") whose pairs are sent as further parameters.
     */
    public static <T> ModelAdapterRequest<T> getCategoryRequest(IParser<T> parser, String name, String offset, int num,
                                                                boolean isFirstPage, String extraParam) {
        ModelAdapterRequest<T> request = getCategoryRequest(parser, name, offset, num, null);
        request.addGetParameter("first", isFirstPage ? "1" : "0");
        if (!TextUtils.isEmpty(extraParam)) {
            for (String pair : extraParam.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    request.addGetParameter(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return request;
    }

    /**
     * One page of the feeds of a category; source names the page that asks (left out when empty).
     */
    public static <T> ModelAdapterRequest<T> getCategoryRequest(IParser<T> parser, String name, String offset, int num,
                                                                String source) {
        ModelAdapterRequest<T> request = new ModelAdapterRequest<>(HttpConstant.FEED.FEEDS_BY_NAME);
        request.setParser(parser);
        request.addGetParameter("name", name);
        request.addGetParameter("num", String.valueOf(num));
        if (!TextUtils.isEmpty(offset)) {
            request.addGetParameter("offset", offset);
        }
        if (!TextUtils.isEmpty(source)) {
            request.addGetParameter("source", source);
        }
        return request;
    }

    /**
     * One page of the followed anchors' lives and the recommended ones; offset is left out for the
     * first page.
     */
    public static <T> ModelAdapterRequest<T> focusAndRecommendRequest(IParser<T> parser, int num, String offset) {
        ModelAdapterRequest<T> request = new ModelAdapterRequest<>(HttpConstant.FEED.FOCUS);
        request.setParser(parser);
        request.addGetParameter("num", String.valueOf(num));
        if (!TextUtils.isEmpty(offset)) {
            request.addGetParameter("offset", offset);
        }
        return request;
    }

    /** One page of the feeds near the last stored location loc (ExploreNearbyDataLoader, without coordinates). */
    public static <T> ModelAdapterRequest<T> createNearbyFeedRequest(IParser<T> parser, int num, int gender, String offset,
                                                                     String loc, boolean isRefresh) {
        ModelAdapterRequest<T> request = new ModelAdapterRequest<>(HttpConstant.FEED.NEARBY_FEED);
        request.setParser(parser);
        request.addGetParameter("num", String.valueOf(num));
        request.addGetParameter("gender", String.valueOf(gender));
        if (!TextUtils.isEmpty(offset)) {
            request.addGetParameter("offset", offset);
        }
        if (!TextUtils.isEmpty(loc)) {
            request.addGetParameter("loc", loc);
        }
        request.setRefresh(isRefresh);
        return request;
    }

    /** One page of the feeds at the coordinates (ExploreNearbyDataLoader, with a location). */
    public static <T> ModelAdapterRequest<T> createLocatedFeedRequest(IParser<T> parser, double latitude, double longitude,
                                                                      int gender, int num, String offset, boolean isRefresh) {
        ModelAdapterRequest<T> request = new ModelAdapterRequest<>(HttpConstant.FEED.LOCATED_FEED);
        request.setParser(parser);
        request.addGetParameter("lat", String.valueOf(latitude));
        request.addGetParameter("lng", String.valueOf(longitude));
        request.addGetParameter("gender", String.valueOf(gender));
        request.addGetParameter("num", String.valueOf(num));
        if (!TextUtils.isEmpty(offset)) {
            request.addGetParameter("offset", offset);
        }
        request.setRefresh(isRefresh);
        return request;
    }
}
