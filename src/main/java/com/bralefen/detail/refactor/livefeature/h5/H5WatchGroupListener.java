package com.bralefen.detail.refactor.livefeature.h5;

import com.bralefen.cloudcontrolblock.info.CloudControlBlockInfo;
import com.bralefen.dispatch.bean.AvailableFeaturesBean;
import com.bralefen.rtc.IRtcEngine;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What H5WatchGroup passes on to the watch page: the plugin page's messages (the H5PluginListener
 * callbacks of the same names), the clicks on its web-app items and the end of a link sync.
 */
public interface H5WatchGroupListener {

    /** The knight item was clicked in the room liveId of the anchor uid. */
    void onKnightClick(String liveId, String uid);

    /** The "more wan" item was clicked in the room liveId of the anchor uid. */
    void onMoreWanClick(String liveId, String uid);

    /** The get-sun item was clicked in the room liveId of the anchor uid. */
    void onGetSunClick(String liveId, String uid);

    IRtcEngine getRtcEngine();

    boolean isPluginAllowed();

    void onPluginReady();

    void onPluginClose();

    void onPluginFinish();

    void onPluginMessage(JSONObject msg);

    void onPluginNotify(JSONObject msg);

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

    void onGiftSequence(JSONObject sequence);

    void onFeatureSwitch(String key, boolean open);

    void onAvailableFeatures(AvailableFeaturesBean bean);

    void onItemSwitch(int index, String detail, boolean open);

    void onScreenFull(int index, boolean screenFull);

    void onCloudControlBlock(CloudControlBlockInfo info);

    void onVolumeChanged(String from, int call, int defVolume, int real, int anchorVolume);

    void onH5Command(String from, String target, JSONObject msg);

    void onH5Request(String from, String target, JSONObject msg);

    void onH5Response(String from, String target, JSONObject msg);

    void onH5Event(String from, String target, JSONObject msg);

    /** The page switched the room between AR and normal mode. */
    void onLiveModeChanged(boolean isAR);

    /** A link sync of the room was handled (after any url it carried started loading). */
    void onLinkSyncPulled();
}
