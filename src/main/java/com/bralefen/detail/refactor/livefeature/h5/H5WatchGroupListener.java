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
    default void onKnightClick(String liveId, String uid) { }

    /** The "more wan" item was clicked in the room liveId of the anchor uid. */
    default void onMoreWanClick(String liveId, String uid) { }

    /** The get-sun item was clicked in the room liveId of the anchor uid. */
    default void onGetSunClick(String liveId, String uid) { }

    default IRtcEngine getRtcEngine() { return null; }

    default boolean isPluginAllowed() { return false; }

    default void onPluginReady() { }

    default void onPluginClose() { }

    default void onPluginFinish() { }

    default void onPluginMessage(JSONObject msg) { }

    default void onPluginNotify(JSONObject msg) { }

    default void onExtendUpdate(JSONObject extend) { }

    default void onExtendNotify(JSONObject extend) { }

    default void onExtendMessage(JSONObject extend) { }

    default JSONObject queryExtend(JSONObject extend) { return null; }

    default JSONObject getExtendInfo(JSONObject extend) { return null; }

    default JSONObject queryInfo(JSONObject msg) { return null; }

    default JSONObject invokeMethod(String method, JSONObject msg) { return null; }

    default void onArrayUpdate(JSONArray array) { }

    default void onListUpdate(JSONArray array) { }

    default void onConfigUpdate(JSONObject msg) { }

    default void onStatusUpdate(JSONObject msg) { }

    default void onStateUpdate(JSONObject extend) { }

    default void onDataUpdate(JSONObject msg) { }

    default void onLayoutUpdate(JSONObject msg) { }

    default void onGiftSequence(JSONObject sequence) { }

    default void onFeatureSwitch(String key, boolean open) { }

    default void onAvailableFeatures(AvailableFeaturesBean bean) { }

    default void onItemSwitch(int index, String detail, boolean open) { }

    default void onScreenFull(int index, boolean screenFull) { }

    default void onCloudControlBlock(CloudControlBlockInfo info) { }

    default void onVolumeChanged(String from, int call, int defVolume, int real, int anchorVolume) { }

    default void onH5Command(String from, String target, JSONObject msg) { }

    default void onH5Request(String from, String target, JSONObject msg) { }

    default void onH5Response(String from, String target, JSONObject msg) { }

    default void onH5Event(String from, String target, JSONObject msg) { }

    /** The page switched the room between AR and normal mode. */
    default void onLiveModeChanged(boolean isAR) { }

    /** A link sync of the room was handled (after any url it carried started loading). */
    default void onLinkSyncPulled() { }

    // The watch page's H5 listener of another version (AbstractH5WatchGroupListener and its
    // dispatcher) answers these page calls too; this tree's H5WatchGroup makes none of them.
    default void applyParams(JSONObject params) { }
    default JSONObject callMethod(String method, JSONObject params) { return new JSONObject(); }
    default void clear() { }
    default void dismissGiftPanel(JSONObject argsObj) { }
    default void dispatchParams(JSONObject params) { }
    default JSONObject fetchParams(JSONObject params) { return new JSONObject(); }
    default void forwardBridgeCall(String method, String callback, JSONObject params) { }
    default void forwardBridgeEvent(String method, String callback, JSONObject params) { }
    default void forwardBridgeMessage(String method, String callback, JSONObject params) { }
    default void forwardBridgeRegister(String method, String callback, JSONObject params) { }
    default JSONObject getSyncData(JSONObject params) { return new JSONObject(); }
    default void handleArgs(JSONObject argsObj) { }
    default void handleArray(JSONArray params) { }
    default void handleBarrageGame(JSONObject params) { }
    default JSONObject handleDyCall(String method, JSONObject params) { return new JSONObject(); }
    default void handleMusicConfig(JSONObject params) { }
    default void handleParams(JSONObject params) { }
    default JSONObject handlePkMethod(JSONObject params) { return new JSONObject(); }
    default void handleRelate(String relateid, String uid) { }
    default void handleWanConfig(JSONObject params) { }
    default void invokeMethod(String method, String callback, JSONObject params) { }
    default void invokePath(String path, String callback, JSONObject argsObj) { }
    default boolean isReady() { return false; }
    default void notifyDyEvent(JSONObject params) { }
    default JSONObject notifyDyParams(JSONObject params) { return new JSONObject(); }
    default void notifyParams(JSONObject params) { }
    default void notifyRelate(String relateid, String uid) { }
    default void onArrayEvent(JSONArray params) { }
    default void onArrayMessage(JSONArray params) { }
    default void onInvisibleCallBack() { }
    default void openAccostSquare(String relateid, String uid) { }
    default void postParams(JSONObject params) { }
    default JSONObject queryParams(JSONObject params) { return new JSONObject(); }
    default void refresh() { }
    default void registerSync(JSONObject params) { }
    default void release() { }
    default void requestMethod(String method, String callback, JSONObject params) { }
    default void requestPath(String path, String callback, JSONObject argsObj) { }
    default void requestRelate(String relateid, String uid) { }
    default void reset() { }
    default void resetPkState() { }
    default void sendParams(JSONObject params) { }
    default void setParams(JSONObject params) { }
    default void setStageMode(boolean isStageMode) { }
    default void setTypeDisabled(int type, boolean disable) { }
    default void setUserMute(String uid, boolean isMute) { }
    default void setUserRect(String uid, int left, int top, int right, int bottom) { }
    default void setUserTypeDisabled(int type, String uid, boolean disable) { }
    default void updateArray(JSONArray params) { }
    default void updateGiftPlatform(JSONObject argsObj) { }
    default void updateParams(JSONObject params) { }
    default void updateSync(JSONObject params) { }
    // Called by the legacy room (LiveBase) under these names.
    default JSONObject onH5Command(JSONObject data) { return null; }
    default boolean isLoadingFinished() { return false; }
    default void updateGradualTip(org.json.JSONObject data) { }
    default void onH5Action(String method, String msg, org.json.JSONObject data) { }
    default void onOutlayGiftSequence(org.json.JSONObject data) { }
    default void onDisableFeatures(org.json.JSONObject data) { }
    default void onCloudBlock(com.bralefen.cloudcontrolblock.info.CloudControlBlockInfo info) { }
    default void onShowUserChat(org.json.JSONObject data) { }
    default void onGiftSkipPkChanged() { }
    default void onPkStatusChanged(int status, boolean complete) { }
    default void onFeaturesChanged(com.bralefen.dispatch.bean.AvailableFeaturesBean bean) { }
    default void onCloseLiveRequested() { }
    default void onEmptyAction(String method, String msg) { }
    default void onGiftPlatformChanged(org.json.JSONObject value) { }
    default void onPkModeChanged(int mode, String title, boolean forceStop) { }
    default void onGiftViewShow(org.json.JSONObject args) { }
    default boolean isGroupPartyRoom() { return false; }
    default void onVoteClosed() { }
    default void onSyncArray(org.json.JSONArray jsonArr) { }
    default void onOpenKnight(String uid, String source) { }
    default void onLiveEnded() { }
    default void onGradualShow(org.json.JSONObject data) { }
    default void onGradualHide(org.json.JSONObject data) { }
    default void onLiveStateSync() { }
    default org.json.JSONObject onMultiPkCommand(org.json.JSONObject data) throws org.json.JSONException { return null; }
    default void onOpenAccost(String uid, String source) { }
    default void onRotateChanged(boolean left) { }
    default void onEnableScroll() { }
    default void onNobleCheck() { }
    default com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine getCloudEngine() { return null; }
    default org.json.JSONObject onSyncH5Data(org.json.JSONObject data) throws org.json.JSONException { return null; }
    default void onPullArray(org.json.JSONArray jsonArr) { }
    default void onWatchListChanged(String total, boolean resetCache) { }
    default void onForwardJson(org.json.JSONObject data) { }
    default void onSocialEvent(String eventId, String reportReason, org.json.JSONObject extend) { }
    default void onSyncDispatch(String uid, String path, org.json.JSONObject msg) { }
    default org.json.JSONObject onBuildPayload(String eventId, org.json.JSONObject data) { return null; }
    default void onVideoRectChanged(String path, int top, int left, int right, int bottom) { }
    default void onAsyncDispatch(String id, String uid, org.json.JSONObject msgbody) { }
    default void onServerData(org.json.JSONObject data) { }
}
