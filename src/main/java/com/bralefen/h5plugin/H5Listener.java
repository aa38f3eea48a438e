package com.bralefen.h5plugin;

import android.graphics.Rect;
import android.webkit.WebView;

import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.event.LiveRoomViewsEvent;
import com.bralefen.h5plugin.bean.PlayPagData;
import com.bralefen.h5plugin.bean.PlayVideoData;
import com.bralefen.h5plugin.info.NativeViewInfo;
import com.bralefen.views.H5PluginWebView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What the room's plugin page tells the screen that shows it (the watch page, its H5 fragment).
 * A screen implements what it shows; a message it does not handle is dropped and a question it
 * does not answer gets null.
 */
public interface H5Listener {

    default String getH5Url() {
        return null;
    }

    /** Where the page may draw, in screen pixels. */
    default Rect getRenderAreaRect() {
        return null;
    }

    /** Extra room info for the page, a JSON object string. */
    default String getExtraInfo() {
        return null;
    }

    default void onWebViewReady(H5PluginWebView webView) {
    }

    default void onPageLoaded() {
    }

    default void onPageShow() {
    }

    default void onPageHide() {
    }

    default void onPageRefresh() {
    }

    default void onPageCompletion(JSONObject args) {
    }

    default void onDismiss() {
    }

    /** The parts of the page that take touches. */
    default void onHotAreasChanged(ArrayList<Rect> hotList) {
    }

    default void onRequestViewFrames() {
    }

    default void onBottomChanged(String method, String callback, int bottom) {
    }

    default void onWanChanged(boolean wan) {
    }

    default void onEnableChanged(boolean enable) {
    }

    default void onDisableChanged(boolean disable) {
    }

    default void setHorizontalScrollDisabled(boolean disabled) {
    }

    default void setClear(boolean clear) {
    }

    default void moveH5LayerToIndex(String name, int index) {
    }

    default void changeLayout(String method, String callback, HashMap<String, String> map) {
    }

    default void updateSwitches(HashMap<String, Boolean> map) {
    }

    default void onRoomViewsEvent(LiveRoomViewsEvent liveRoomViewsEvent) {
    }

    default void onNativeViewInfo(NativeViewInfo nativeViewInfo) {
    }

    default void onChatText(BaseChatText chatText) {
    }

    default void onPlayVideo(WebView webView, String url, PlayVideoData data) {
    }

    default void playPag(PlayPagData playPag) {
    }

    default void openScheme(String scheme) {
    }

    default void callCommentGame(String method, String callback, JSONObject params) {
    }

    default void onCommentGame(String topic, String topicId, JSONObject extra) {
    }
}
