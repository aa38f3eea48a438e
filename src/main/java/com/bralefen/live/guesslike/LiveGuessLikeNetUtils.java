/*
 * Builds the HTTP requests behind the guess-like screen. requestGuessLike executes a string GET
 * right away and passes the raw body to the listener, which is the path load-more uses. The three
 * create methods only build ModelAdapterRequest objects; the refresh path sets a parser on each
 * and runs them. The follow and platform requests add room_id only when ProomStateGetter reports
 * isInProom.
 */
package com.bralefen.live.guesslike;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpListener;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.StringRequest;
import com.bralefen.proom.ProomStateGetter;

public class LiveGuessLikeNetUtils {
    /**
     * Runs asynchronously through HttpClient; the listener receives the unparsed response string.
     */
    public static <T extends LiveGuessLikeBean> void requestGuessLike(String likeId, String offset, String num,
                                                                      HttpListener<String> listener) {
        HttpRequest<String> request = new StringRequest(0, HttpConstant.FEED.GUESS_LIKE, listener);
        request.addGetParameter("offset", offset);
        request.addGetParameter("num", num);
        request.addGetParameter("liveId", likeId);
        HttpClient.executeAsync(request);
    }

    /**
     * Takes the same parameters as requestGuessLike plus duration in seconds, and does not execute
     * the request.
     */
    public static ModelAdapterRequest<LiveGuessLikeBean> createGuessLikeRequest(String likeId, String offset, String num, long duration) {
        ModelAdapterRequest<LiveGuessLikeBean> request = new ModelAdapterRequest<>(HttpConstant.FEED.GUESS_LIKE);
        request.addGetParameter("offset", offset);
        request.addGetParameter("num", num);
        request.addGetParameter("liveId", likeId);
        request.addGetParameter("duration", String.valueOf(duration));
        return request;
    }

    /**
     * 我关注的主播接口
     */
    public static ModelAdapterRequest<MyFollowDataBean> createMyFollowRequest(String likeId) {
        ModelAdapterRequest<MyFollowDataBean> request = new ModelAdapterRequest<>(HttpConstant.FEED.MY_FOLLOW_LIVE);
        request.addGetParameter("liveId", likeId);
        // Asks for a fixed 30 items.
        request.addGetParameter("num", "30");
        if (ProomStateGetter.getInstance().isInProom()) {
            request.addGetParameter("room_id", ProomStateGetter.getInstance().getRoomId());
        }
        return request;
    }

    /**
     * 平台推荐的主播接口
     */
    public static ModelAdapterRequest<PlatformSuggestDataBean> createPlatformSuggestRequest(String likeId) {
        // Uses the shared named-feed endpoint and selects the list by the name parameter.
        ModelAdapterRequest<PlatformSuggestDataBean> request = new ModelAdapterRequest<>(HttpConstant.FEED.NAMED_FEED);
        request.addGetParameter("liveId", likeId);
        request.addGetParameter("name", "platform_rec");
        request.addGetParameter("num", "30");
        if (ProomStateGetter.getInstance().isInProom()) {
            request.addGetParameter("room_id", ProomStateGetter.getInstance().getRoomId());
        }
        return request;
    }
}
