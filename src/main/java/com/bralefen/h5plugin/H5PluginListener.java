package com.bralefen.h5plugin;

import android.graphics.Rect;

import com.bralefen.cloudcontrolblock.info.CloudControlBlockInfo;
import com.bralefen.dispatch.bean.AvailableFeaturesBean;
import com.bralefen.h5plugin.bean.WebAppWatchLiveItemBean;
import com.bralefen.rtc.IRtcEngine;
import com.bralefen.views.H5PluginWebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * What the room's plugin page asks of the room, and what it tells it. H5PluginManager passes each
 * message of the page to the listener that the room handed to {@code init}.
 */
public interface H5PluginListener {

    IRtcEngine getRtcEngine();

    /** Screen rects of the room's buttons that the page places itself against. */
    HashMap<String, Rect> getAnchors();

    Rect getPluginRect();

    HashMap<String, Rect> getViewFrames(JSONObject params);

    boolean isPluginAllowed();

    void onWebViewCreated(H5PluginWebView h5PluginWebView);

    void onPluginReady();

    void onPluginClose();

    void onPluginHide();

    void onPluginFinish();

    void onOpenPanel();

    void onPluginMessage(JSONObject msg);

    void onPluginNotify(JSONObject msg);

    void onTouchRects(ArrayList<Rect> vec);

    void onExtendUpdate(JSONObject extend);

    void onExtendNotify(JSONObject extend);

    void onExtendMessage(JSONObject extend);

    JSONObject queryExtend(JSONObject extend);

    JSONObject getExtendInfo(JSONObject extend);

    JSONObject queryInfo(JSONObject msg);

    JSONObject invokeMethod(String method, JSONObject msg);

    void onArrayUpdate(JSONArray array);

    void onListUpdate(JSONArray array);

    void onConfigUpdate(JSONObject msg);

    void onStatusUpdate(JSONObject msg);

    void onStateUpdate(JSONObject extend);

    void onDataUpdate(JSONObject msg);

    void onLayoutUpdate(JSONObject msg);

    void onStatus(int index, String data);

    void onGiftSequence(JSONObject sequence);

    void onFeatureSwitch(String key, boolean open);

    void onAvailableFeatures(AvailableFeaturesBean bean);

    void onItemSwitch(int index, String detail, boolean open);

    void onScreenFull(int index, boolean screenFull);

    void onCloudControlBlock(CloudControlBlockInfo info);

    void onVolumeChanged(String from, int call, int defVolume, int real, int anchorVolume);

    void onWebAppList(List<WebAppWatchLiveItemBean> list, String from, String target, String extra);

    void onH5Command(String from, String target, JSONObject msg);

    void onH5Request(String from, String target, JSONObject msg);

    void onH5Response(String from, String target, JSONObject msg);

    void onH5Event(String from, String target, JSONObject msg);

    void onPopupOpen(String from, String target);

    void onPopupClose(String from, String target);

    void onPopupRemove(String target);

    /** The page asks for the room's info; the answer goes back to target. */
    void getRoomInfo(String target);

    void setMsgsBottom(String element, String target, JSONObject resultJson);

    void setLiveMode(String mode, String from, String extra, String target, JSONObject msg);

    /**
     * A call of the page that the manager does not answer itself (the link panels' methods such as
     * showLinkApplyView): the room hands it on to its features.
     */
    default void onBridgeCall(String method, String callback, JSONObject params) { }
}
