package com.bralefen.video.utils;

import android.content.Context;
import android.media.AudioManager;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.bean.feed.IParser;
import com.bralefen.main.exploretag.video.feed.VideoFeedData;
import com.bralefen.video.VideoListFeed;

import java.util.Map;
import com.bralefen.utils.ToastUtils;

/**
 * Video and mic-link helpers. A link (camera/mic) cannot start while a phone call holds the audio
 * device: that is what "busy" means here, and the tips tell the user so.
 */
public class VideoUtil {

    /**
     * True while a phone or VoIP call owns the audio device (ringing, in call or in
     * communication).
     */
    public static boolean isInPhoneCall() {
        Context context = BaseApplication.getContext();
        if (context == null) {
            return false;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return false;
        }
        int mode = audioManager.getMode();
        return mode == AudioManager.MODE_IN_CALL
                || mode == AudioManager.MODE_IN_COMMUNICATION
                || mode == AudioManager.MODE_RINGTONE;
    }

    public static void showPhoneCallTip(Context context) {
        if (context != null) {
            ToastUtils.showToast(context, R.string.video_phone_call_tip);
        }
    }

    /** The device cannot take a mic or camera link now. */
    public static boolean isBusy() {
        return isInPhoneCall();
    }

    public static void showBusyTip(Context context) {
        if (context != null) {
            ToastUtils.showToast(context, R.string.video_busy_tip);
        }
    }

    public static void showBusyToast(Context context) {
        showBusyTip(context);
    }

    /** Cover image of a focus (video) feed; empty for other feeds. */
    public static String getFeedImage(BaseFeed feed) {
        if (feed instanceof BaseFocusFeed) {
            return ((BaseFocusFeed) feed).image;
        }
        return "";
    }

    public static String getRelateId(BaseFeed feed) {
        return feed == null ? null : feed.relateid;
    }

    /**
     * Tells the server that the web dynamic with this relateid was tapped: the feed's RELATE_FEED
     * request with the relateid, as the other web dynamic cover sends it on a tap.
     */
    public static void reportClick(String relateid) {
        HttpRequest request = new ModelRequest<Object>(HttpConstant.FEED.RELATE_FEED, null);
        request.addGetParameter("relateid", relateid);
        HttpClient.executeAsync(request);
    }

    /** A page of a banner's videos (FEED/BANNER_VIDEOS). */
    public static HttpTask requestBannerVideos(String categoryId, String tagId, String offset, String size,
                                               ModelRequestListener<VideoFeedData> listener) {
        ModelAdapterRequest<VideoFeedData> request = new ModelAdapterRequest<>(HttpConstant.FEED.BANNER_VIDEOS, listener,
                new VideoFeedData.VideoFeedDataParser());
        request.addGetParameter("categoryid", categoryId);
        request.addGetParameter("tagid", tagId);
        request.addGetParameter("offset", offset);
        request.addGetParameter("size", size);
        return HttpClient.executeAsync(request);
    }

    /** The feeds of these video ids, comma-separated (FEED/VIDEOS_BY_IDS). */
    public static HttpTask requestVideosByIds(String ids, ModelRequestListener<FocusData> listener) {
        ModelAdapterRequest<FocusData> request = new ModelAdapterRequest<>(HttpConstant.FEED.VIDEOS_BY_IDS, listener,
                new FocusData.FocusDataParser());
        request.addGetParameter("ids", ids);
        return HttpClient.executeAsync(request);
    }

    /**
     * A page of the named feed list source (FEED/FEEDS_BY_NAME): of the user uid when given, with
     * the extra parameters and the tag when given.
     */
    public static HttpTask requestFeeds(String uid, String offset, String source, int size, ModelRequestListener<FocusData> listener,
                                        IParser<FocusData> parser, Map<String, String> extra, String tag) {
        ModelAdapterRequest<FocusData> request = new ModelAdapterRequest<>(HttpConstant.FEED.FEEDS_BY_NAME, listener, parser);
        request.addGetParameter("name", source);
        request.addGetParameter("offset", offset);
        request.addGetParameter("size", String.valueOf(size));
        if (uid != null) {
            request.addGetParameter("uid", uid);
        }
        if (tag != null && !tag.isEmpty()) {
            request.addGetParameter("tag", tag);
        }
        if (extra != null) {
            for (Map.Entry<String, String> entry : extra.entrySet()) {
                request.addGetParameter(entry.getKey(), entry.getValue());
            }
        }
        return HttpClient.executeAsync(request);
    }

    /** A page of the videos shot near the user (FEED/NEARBY_VIDEOS). */
    public static HttpTask requestNearbyVideos(String offset, int size, ModelRequestListener<VideoListFeed> listener) {
        ModelAdapterRequest<VideoListFeed> request = new ModelAdapterRequest<>(HttpConstant.FEED.NEARBY_VIDEOS, listener,
                new VideoListFeed.Parser());
        request.addGetParameter("offset", offset);
        request.addGetParameter("size", String.valueOf(size));
        return HttpClient.executeAsync(request);
    }

    /**
     * Shows the more menu of a dynamic's detail page for the feed and hands the menu back, so
     * the page can ask whether it is showing. The delete result goes to the listener.
     */
    public static com.bralefen.video.menu.VideoDetailMoreMenu showMoreMenu(android.app.Activity activity,
            com.bralefen.bean.feed.BaseFocusFeed feed, String tag, String name,
            com.bralefen.main.home.view.VideoDeletePopupMenuNew.DeleteVideoListener listener, int imageIndex,
            String fromPage) {
        com.bralefen.video.menu.VideoDetailMoreMenu menu =
                new com.bralefen.video.menu.VideoDetailMoreMenu(activity, feed, listener);
        menu.show();
        return menu;
    }

    /**
     * Opens the video videoId of a list of moments (nothing for an empty id). from, relateId and
     * source tell where the user came from; the video screen takes only the id.
     */
    public static void startVideo(android.app.Activity activity, String from, String relateId, String videoId,
                                  String source, java.util.List<com.bralefen.moment.bean.MomentItemBean> list) {
        com.bralefen.utils.ActivityJumpUtils.jumpVideo(activity, videoId);
    }

    /**
     * Opens a video feed of a list (the explore video tabs); rankName, offset, the list's feeds and
     * the tab name tell where it was opened from; the video screen takes only the feed's id.
     */
    public static void openVideo(android.app.Activity activity, BaseFeed feed, String rankName, String offset,
                                 java.util.List<BaseFeed> feeds, String tabName) {
        com.bralefen.utils.ActivityJumpUtils.jumpVideo(activity, getRelateId(feed));
    }
}
