/*
 * Connects a live-room screen to its H5 plugin. It owns one H5PluginManager, created on first
 * need. It feeds that manager room, author and wan state from chat, push, sync and room-bean
 * inputs. It answers the plugin's callbacks by forwarding them to the registered listeners or by
 * measuring views in the bound container. bindViews must run before initPlugin, and live info set
 * before the manager exists is held in the pending fields and handed over when initPlugin creates
 * it. Wan state goes straight to the manager through setPluginWan or setRoomWan, and to the status
 * listener through applyWanState, which holds the value while a room bean with a url is set.
 */
package com.bralefen.detail.refactor.livefeature.h5;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.collection.ArrayMap;

import com.engine.logfile.LogManager;
import com.engine.utils.JSONUtils;
import com.bralefen.R;
import com.bralefen.agoragame.AgoraGameListener;
import com.bralefen.h5.PlayGameCallBack;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.CreateAuthorBeanHelper;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.ChatWebAppChange;
import com.bralefen.cloudcontrolblock.info.CloudControlBlockInfo;
import com.bralefen.detail.refactor.watchmore.view.WatchMoreWanView;
import com.bralefen.detail.view.ScrollController;
import com.bralefen.dispatch.bean.AvailableFeaturesBean;
import com.bralefen.h5plugin.H5Listener;
import com.bralefen.h5plugin.H5PluginListener;
import com.bralefen.h5plugin.H5PluginManager;
import com.bralefen.h5plugin.PopupViewObserver;
import com.bralefen.h5plugin.bean.WebAppData;
import com.bralefen.h5plugin.bean.WebAppWatchLiveItemBean;
import com.bralefen.h5plugin.utils.JSBridgeUtil;
import com.bralefen.monitor.WatchMonitor;
import com.bralefen.monitor.watch.LoadH5Event;
import com.bralefen.monitor.watch.Play;
import com.bralefen.proom.ProomStateGetter;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.rtc.IRtcEngine;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.Logger;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.H5PluginWebView;
import com.prinono.zego.bean.H5WanBean;
import com.prinono.zego.bean.RoomH5Bean;
import com.prinono.zego.bean.audience.H5RoomInfo;
import com.prinono.zego.uitl.PlayViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the PopupViewObserver for the room: popup show and dismiss events are passed to
 * the manager with true or false.
 */
public class H5WatchGroup implements PopupViewObserver {

    /**
     * Set by bindViews and cleared by release; several public methods return early while it is
     * null.
     */
    private Activity activity;
    /**
     * Created once by initPlugin; release calls its release but keeps the reference, so the null
     * checks below only guard the time before initPlugin has run.
     */
    private H5PluginManager h5PluginManager;

    /**
     * Only its emptiness matters: refreshRoomInfo picks one of two fixed labels by it.
     */
    private String livingType;
    /**
     * Set through setAuthorBean, and setLiveInfo passes its user argument there; resume,
     * updateWebAppData, isPluginReady and onOpenPanel do nothing while it is null.
     */
    private AuchorBean authorBean;
    private H5WatchGroupListener watchGroupListener;
    private boolean isScroll;//是否属于上下滑
    private String liveCate;
    // 连麦信息
    public Vector<AuchorBean> liveMicList;
    /**
     * Passed to the manager at the end of every initPlugin call, so a listener set later reaches
     * the manager only on the next initPlugin.
     */
    public H5Listener h5Listener;

    private final String tag = "WatchesActivity";

    /**
     * Live info held while no manager exists; initPlugin applies all three in one call right after
     * it creates the manager, then clears them.
     */
    private AuchorBean pendingHost;
    private AuchorBean pendingUser;
    private String pendingLiveId;

    /**
     * True until the first onLinkSyncPull that finds a manager or the first non-null onRoomH5Bean;
     * it forces that first url load even when the manager reports the same url.
     */
    private boolean firstSync = true;

    /**
     * Last value given to the status listener through notifyWanState.
     */
    private boolean wanState = false;
    /**
     * Value held by applyWanState while a room bean with a url is set; onRoomH5Bean(null) notifies
     * it and resetState clears it.
     */
    private boolean pendingWan;
    /**
     * Latest bean from onRoomH5Bean, null included; its hasUrl decides whether applyWanState
     * notifies at once or holds the value.
     */
    private RoomH5Bean roomBean;
    /**
     * Screen areas the plugin reported through onTouchRects; isInHotArea tests touches against
     * them.
     */
    private ArrayList<Rect> viewRects = new ArrayList<>();
    /**
     * Set by setWatchLand; getViewFrames reads it to choose which share button view to measure.
     */
    private boolean isWatchLand = false;
    /**
     * Bound to the main looper, so posted room-info and live-mode work runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ViewGroup containerView;

    /**
     * Registers three item keys whose clicks go to the watch group listener with liveId and the
     * author's uid; every other key goes to defaultProcessor. The handlers read liveId, authorBean
     * and forceLoad when a click arrives, not when they are built, so later setter calls take
     * effect.
     */
    public H5WatchGroup() {
        super();
        processorMap.put("knight", new H5ItemProcessor() {
            @Override
            public void process(WebAppWatchLiveItemBean bean) {
                if (watchGroupListener != null) {
                    watchGroupListener.onKnightClick(liveId, authorBean.getUid());
                }
            }
        });

        // The key is whatever WatchMoreWanView.Companion.getMoreWanKey returns, so it always
        // matches the key that view uses.
        processorMap.put(WatchMoreWanView.Companion.getMoreWanKey(), new H5ItemProcessor() {
            @Override
            public void process(WebAppWatchLiveItemBean bean) {
                if (watchGroupListener != null) {
                    watchGroupListener.onMoreWanClick(liveId, authorBean.getUid());
                }
            }
        });
        processorMap.put("getSun", new H5ItemProcessor() {
            @Override
            public void process(WebAppWatchLiveItemBean bean) {
                if (watchGroupListener != null) {
                    watchGroupListener.onGetSunClick(liveId, authorBean.getUid());
                }
            }
        });
        // A call_h5 item is passed to the page; any other item's url is first offered to
        // handleUrl, and only when that returns false is it formatted and loaded.
        defaultProcessor = new H5ItemProcessor() {
            @Override
            public void process(WebAppWatchLiveItemBean bean) {
                if ("call_h5".equals(bean.type)) {
                    h5PluginManager.callH5(bean, forceLoad);
                } else if (!h5PluginManager.handleUrl(bean.url, forceLoad)) {
                    h5PluginManager.loadUrl(StringUtils.formatUrl(bean.url));
                }
            }
        };
    }

    /**
     * Example: with a room bean whose hasUrl is true, applyWanState(true) only stores pendingWan =
     * true, and the status listener hears it when onRoomH5Bean(null) runs. With no room bean, the
     * listener hears it at once.
     */
    private void applyWanState(boolean wan) {
        // 已有带 url 的 RoomH5Bean 时只暂存状态，不通知
        if (roomBean != null && roomBean.hasUrl()) {
            pendingWan = wan;
        } else {
            notifyWanState(wan);
        }
    }

    /**
     * Sets the manager's plugin wan flag and tells h5Listener; every caller pairs it with
     * applyWanState so the manager and the status listener get the same value.
     */
    private void setPluginWan(boolean flag) {
        h5PluginManager.setWanState(flag);
        if (h5Listener != null) {
            h5Listener.onWanChanged(flag);
        }
    }

    private void setLivingType(String livingType) {
        this.livingType = livingType;
    }

    /**
     * Like setPluginWan, but through the manager's room wan setter; only onRoomH5Bean calls it.
     */
    private void setRoomWan(boolean flag) {
        h5PluginManager.setRoomWanState(flag);
        if (h5Listener != null) {
            h5Listener.onWanChanged(flag);
        }
    }

    private void notifyWanState(boolean state) {
        wanState = state;
        if (statusListener != null) {
            statusListener.onWanStateChanged(state);
        }
    }

    private H5PluginManager.ProomActionCallback proomActionCallback;

    /**
     * Acts only while the plugin is open globally, the manager exists and the chat is a
     * ChatWebAppChange. isWan 1 means true and any other value false, on both state paths. A url
     * starting with http (https too) gets pVersion=1, plus proomId when that is non-empty, before
     * isSameUrl compares it, so the comparison runs on the url with those params.
     */
    public void onChatWebAppChange(BaseChat chat, String proomId){
        if (H5PluginManager.isPluginOpen() && h5PluginManager != null) {
            if (chat instanceof ChatWebAppChange) {
                ChatWebAppChange webApp = (ChatWebAppChange) chat;
                if (webApp.isWan == 1) {
                    applyWanState(true);
                    setPluginWan(true);
                } else {
                    applyWanState(false);
                    setPluginWan(false);
                }
                String url = ((ChatWebAppChange) chat).loadUrl;
                if(url != null && url.startsWith("http")){
                    Map<String, String> map = new HashMap<>();
                    map.put("pVersion", "1");
                    if (!TextUtils.isEmpty(proomId)) {
                        map.put("proomId", proomId);
                    }
                    url = JumpUtils.H5Inner.appendParams(url, map);
                }
                // An empty url loads nothing, and a url the manager already shows is not reloaded.
                if (!TextUtils.isEmpty(url) && !h5PluginManager.isSameUrl(url)) {
                    h5PluginManager.loadUrl(StringUtils.formatUrl(url));
                }
                LogManager.getInstance().d("H5PluginManager H5WatchGroup receive 105 default url " + url
                        + " current loading url: " + h5PluginManager.getCurrentUrl()
                        + " isNotSameUrl: " + !h5PluginManager.isSameUrl(url));
            }
        }
    }

    /**
     * False before initPlugin has created the manager.
     */
    public boolean isLoadingUrl(String url){
        if(h5PluginManager != null){
            return h5PluginManager.isLoadingUrl(url);
        }
        return false;
    }

    /**
     * Precondition: bindViews has run, since containerView is read at once. Only the first call
     * builds the manager and its listener; every call, first or not, passes h5Listener to the
     * manager. The activity argument is used only by the manager's constructor.
     */
    public void initPlugin(Activity activity){
        if (h5PluginManager == null) {
            h5PluginManager = new H5PluginManager(activity,true);
            LinearLayout pluginLayout = containerView.findViewById(R.id.CB);
            h5PluginManager.init(false, containerView, pluginLayout, new H5PluginListener() {
                // Reused across getRoomInfo requests; author is built once from the current user
                // and then kept.
                H5RoomInfo roomInfo;
                AuchorBean author;

                @Override
                public IRtcEngine getRtcEngine() {
                    if (watchGroupListener != null) {
                        return watchGroupListener.getRtcEngine();
                    }
                    return null;
                }

                @Override
                public HashMap<String, Rect> getAnchors() {
                    HashMap<String, Rect> map = new HashMap<>();
                    View view = containerView.findViewById(R.id.n5);
                    Rect rect = new Rect();
                    if (view != null && view.getGlobalVisibleRect(rect)) {
                        new StringBuilder().append("PlayView onH5GetAnchors  rect=").append(rect.toString());
                        map.put("btnPlay", rect);
                    }
                    if (!hideScaleButton) {
                        View scaleRoot = containerView.findViewById(R.id.qv);
                        if (scaleRoot != null && scaleRoot.getVisibility() == View.VISIBLE) {
                            Rect scaleRect = new Rect();
                            if (scaleRoot.getGlobalVisibleRect(scaleRect)) {
                                new StringBuilder().append("PlayView onH5GetAnchors scale rect=").append(scaleRect.toString());
                                map.put("btnScale", scaleRect);
                            }
                        }
                    }
                    return map;
                }

                @Override
                public void onPluginClose() {
                    if (watchGroupListener != null) {
                        watchGroupListener.onPluginClose();
                    }
                    if (watchGroupCallback != null) {
                        watchGroupCallback.onCloseClick();
                    }
                }

                @Override
                public void onPluginMessage(JSONObject msg) {
                    if (watchGroupListener != null) {
                        watchGroupListener.onPluginMessage(msg);
                    }
                }

                @Override
                public void onTouchRects(ArrayList<Rect> vec) {
                    if (viewRects == null) {
                        viewRects = new ArrayList<>();
                    } else {
                        viewRects.clear();
                        if (vec == null || vec.size() == 0) {
                            return;
                        }
                        viewRects.addAll(vec);
                    }
                    if (h5Listener != null) {
                        h5Listener.onHotAreasChanged(viewRects);
                    }
                }

                @Override
                public void onExtendUpdate(JSONObject extend) {
                    if (watchGroupListener != null) {
                        watchGroupListener.onExtendUpdate(extend);
                    }
                }

                @Override
                public void onArrayUpdate(JSONArray array) {
                    if (watchGroupListener != null) {
                        watchGroupListener.onArrayUpdate(array);
                    }
                }

                @Override
                public boolean isPluginAllowed() {
                    return watchGroupListener != null && watchGroupListener.isPluginAllowed();
                }

                @Override
                public void onPluginNotify(JSONObject msg) {
                    if (watchGroupListener != null) {
                        watchGroupListener.onPluginNotify(msg);
                    }
                }

                @Override
                public void onListUpdate(JSONArray array) {
                    if (watchGroupListener != null) {
                        watchGroupListener.onListUpdate(array);
                    }
                }

                @Override
                public void onConfigUpdate(JSONObject msg) {
                    if (watchGroupListener != null) {
                        watchGroupListener.onConfigUpdate(msg);
                    }
                }

                @Override
                public void onStatusUpdate(JSONObject msg) {
                    if (watchGroupListener != null) {
                        watchGroupListener.onStatusUpdate(msg);
                    }
                }

                @Override
                public void onGiftSequence(JSONObject sequence) {
                    if (watchGroupListener != null) {
                        watchGroupListener.onGiftSequence(sequence);
                    }
                    if (externalGiftListener != null) {
                        externalGiftListener.onGiftSequence(sequence);
                    }
                }

                @Override
                public void onFeatureSwitch(String key, boolean open) {
                    if (watchGroupListener != null) {
                        watchGroupListener.onFeatureSwitch(key, open);
                    }
                }

                @Override
                public void onAvailableFeatures(AvailableFeaturesBean bean) {
                    if (watchGroupListener != null) {
                        watchGroupListener.onAvailableFeatures(bean);
                    }
                }

                @Override
                public JSONObject queryInfo(JSONObject msg) {
                    if (watchGroupListener != null) {
                        return watchGroupListener.queryInfo(msg);
                    }
                    return null;
                }

                @Override
                public void onItemSwitch(int index, String detail, boolean open) {
                    if (watchGroupListener != null) {
                        watchGroupListener.onItemSwitch(index, detail, open);
                    }
                }

                @Override
                public void onScreenFull(int index, boolean screenFull) {
                    if (watchGroupListener != null) {
                        watchGroupListener.onScreenFull(index, screenFull);
                    }
                }

                @Override
                public JSONObject queryExtend(JSONObject extend) {
                    if (watchGroupListener != null) {
                        return watchGroupListener.queryExtend(extend);
                    }
                    return null;
                }

                @Override
                public JSONObject getExtendInfo(JSONObject extend) {
                    if (watchGroupListener != null) {
                        return watchGroupListener.getExtendInfo(extend);
                    }
                    return null;
                }

                @Override
                public void onExtendNotify(JSONObject extend) {
                    if (watchGroupListener != null) {
                        watchGroupListener.onExtendNotify(extend);
                    }
                }

                @Override
                public void onExtendMessage(JSONObject extend) {
                    if (watchGroupListener != null) {
                        watchGroupListener.onExtendMessage(extend);
                    }
                }

                @Override
                public void onPluginReady() {
                    if (watchGroupListener != null) {
                        watchGroupListener.onPluginReady();
                    }
                }

                @Override
                public void onStateUpdate(JSONObject extend) {
                    if (watchGroupListener != null) {
                        watchGroupListener.onStateUpdate(extend);
                    }
                }

                @Override
                public JSONObject invokeMethod(String method, JSONObject msg) {
                    // A game page joins and leaves its voice channel through the room.
                    if (agoraGameListener != null && ("joinChannel".equals(method) || "leaveChannel".equals(method))) {
                        // msg may be null, and optString gives an empty string when channel is
                        // missing, so a listener can receive an empty channel.
                        String channel = msg != null ? msg.optString("channel") : "";
                        if ("joinChannel".equals(method)) {
                            agoraGameListener.onJoinChannel(channel);
                        } else {
                            agoraGameListener.onLeaveChannel(channel);
                        }
                        return null;
                    }
                    // Any other method, and these two when no game listener is set, is answered by
                    // the watch group listener, or null without one.
                    if (watchGroupListener != null) {
                        return watchGroupListener.invokeMethod(method, msg);
                    }
                    return null;
                }

                @Override
                public void onH5Command(String from, String target, JSONObject msg) {
                    if (watchGroupListener != null) {
                        watchGroupListener.onH5Command(from, target, msg);
                    }
                }

                @Override
                public void onPluginFinish() {
                    if (watchGroupListener != null) {
                        watchGroupListener.onPluginFinish();
                    }
                }

                @Override
                public void onDataUpdate(JSONObject msg) {
                    if (watchGroupListener != null) {
                        watchGroupListener.onDataUpdate(msg);
                    }
                }

                @Override
                public void onOpenPanel() {
                    if (!UserUtilsLite.isLogin()) {
                        if (H5WatchGroup.this.activity != null) {
                            ActivityJumpUtils.jumpLoginActivity(H5WatchGroup.this.activity);
                        }
                    } else if (h5PluginManager != null && h5PluginManager.existH5Plugin() && authorBean != null) {
                        if (watchGroupCallback != null) {
                            watchGroupCallback.onActionDone();
                        }
                        h5PluginManager.showPanel();
                        h5PluginManager.loadWebApps(false);
                    }
                }

                @Override
                public void onWebViewCreated(H5PluginWebView h5PluginWebView) {
                    if (h5Listener != null) {
                        h5Listener.onWebViewReady(h5PluginWebView);
                    }
                }

                @Override
                public void onLayoutUpdate(JSONObject msg) {
                    if (watchGroupListener != null) {
                        watchGroupListener.onLayoutUpdate(msg);
                    }
                }

                @Override
                public void onH5Request(String from, String target, JSONObject msg) {
                    if (watchGroupListener != null) {
                        watchGroupListener.onH5Request(from, target, msg);
                    }
                }

                @Override
                public void onVolumeChanged(String from, int call, int defVolume, int real, int anchorVolume) {
                    if (watchGroupListener != null) {
                        watchGroupListener.onVolumeChanged(from, call, defVolume, real, anchorVolume);
                    }
                }

                @Override
                public void onH5Response(String from, String target, JSONObject msg) {
                    if (watchGroupListener != null) {
                        watchGroupListener.onH5Response(from, target, msg);
                    }
                }

                @Override
                public Rect getPluginRect() {
                    // Null without h5Listener; otherwise the area h5Listener reports.
                    if (h5Listener == null) return null;
                    return h5Listener.getRenderAreaRect();
                }

                @Override
                public void onCloudControlBlock(CloudControlBlockInfo info) {
                    if (watchGroupListener != null) {
                        watchGroupListener.onCloudControlBlock(info);
                    }
                }

                @Override
                public void onWebAppList(List<WebAppWatchLiveItemBean> list, String from, String target, String extra) {
                }

                @Override
                public void onPopupOpen(String from, String target) {
                }

                @Override
                public void getRoomInfo(String target) {
                    // Posted to the main thread, so the reply is sent after this call returns, not
                    // inside it.
                    handler.post(() -> refreshRoomInfo(target));
                }

                @Override
                public void onPopupClose(String from, String target) {
                }

                @Override
                public void onPopupRemove(String target) {
                }

                @Override
                public void onPluginHide() {
                }

                /**
                 * 刷新最新房间信息
                 */
                private void refreshRoomInfo(String target) {
                    // Builds the room info from the fields as they stand when the post runs and
                    // sends it to the requesting target under getRoomInfo. If any step throws, the
                    // exception is caught and no reply goes out.
                    try {
                        if (author == null) {
                            author = CreateAuthorBeanHelper.createFromUser(false);
                        }
                        if (roomInfo == null) {
                            roomInfo = new H5RoomInfo();
                        }
                        // authorInfo is the room's author bean; userInfo is the bean built from
                        // the current user.
                        roomInfo.authorInfo = authorBean;
                        roomInfo.userInfo = author;
                        roomInfo.liveid = liveId;
                        // A null or empty livingType gives the first fixed label, any other value
                        // the second.
                        roomInfo.livingType = TextUtils.isEmpty(livingType) ? "秀场" : "交友房";
                        // Sent as 1 or 0 rather than as a boolean.
                        roomInfo.isScroll = isScroll ? 1 : 0;
                        roomInfo.liveCate = liveCate;
                        if (liveMicList != null) {
                            // Vector.clone copies the list but shares its AuchorBean objects.
                            roomInfo.liveMicList = (Vector<AuchorBean>) liveMicList.clone();
                        }
                        String s = JSBridgeUtil.buildResultString(0, null, roomInfo);
                        h5PluginManager.sendStringToH5("getRoomInfo", target, s);
                        StringBuilder infoLog = new StringBuilder();
                        infoLog.append("isScroll:").append(roomInfo.isScroll);
                        infoLog.append(",liveCat:").append(roomInfo.liveCate);

                    } catch (Exception e) {

                    }
                }

                // Runs on the main thread through setLiveMode; the listener hears the mode first,
                // then msg is echoed back to the page as a result with code 0.
                private void applyLiveMode(boolean isAR, String target, JSONObject msg) {
                    if (watchGroupListener != null) {
                        watchGroupListener.onLiveModeChanged(isAR);
                    }
                    h5PluginManager.sendToH5("setLiveMode", target, JSBridgeUtil.buildResult(0, null, msg));
                }

                @Override
                public void onStatus(int index, String data) {
                }

                @Override
                public void onH5Event(String from, String target, JSONObject msg) {
                    if (watchGroupListener != null) {
                        watchGroupListener.onH5Event(from, target, msg);
                    }
                }

                @Override
                public void onBridgeCall(String method, String callback, JSONObject params) {
                    if (watchGroupListener != null) {
                        watchGroupListener.forwardBridgeCall(method, callback, params);
                    }
                }

                @Override
                public void setMsgsBottom(String element, String target, JSONObject resultJson) {
                    // Reads msgs.bottom (0 when missing) and, through PlayViewUtil.dp2px, makes it
                    // the bottom margin of the layout with id eK, keeping its other three margins.
                    // That layout's params must be RelativeLayout.LayoutParams or the cast throws.
                    Logger.logTagged("h5WatchGroupDebug", element, target, resultJson);

                    if (resultJson != null)
                    {
                        JSONObject msgsJson = resultJson.optJSONObject("msgs");
                        if (msgsJson != null)
                        {
                            final int bottomPx = msgsJson.optInt("bottom");
                            View playBottomLayout = containerView.findViewById(R.id.eK);
                            if (playBottomLayout != null)
                            {
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playBottomLayout.getLayoutParams();
                                params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, PlayViewUtil.dp2px(bottomPx));
                                playBottomLayout.setLayoutParams(params);
                                Logger.logTagged("h5WatchGroupDebug", playBottomLayout);
                                // Posted so the rect is read after the new margin is laid out. The
                                // page then gets the layout's screen position and size, each
                                // passed through px2dip, under msgs x, y, w and h, sent to the
                                // same element and target. Example: bottom 20 becomes a dp2px(20)
                                // margin, and the reply carries the moved rect.
                                playBottomLayout.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        Rect rect = new Rect();
                                        // Nothing is sent if no part of the layout is on screen by
                                        // then.
                                        if (playBottomLayout != null && playBottomLayout.getGlobalVisibleRect(rect)) {
                                            Logger.logTagged("h5WatchGroupDebug", "获取playBottomLayout坐标", rect);
                                            JSONObject paramsJson = new JSONObject();
                                            JSONObject msgsJson = new JSONObject();
                                            try
                                            {
                                                msgsJson.put("x", PlayViewUtil.px2dip(rect.left));
                                                msgsJson.put("y", PlayViewUtil.px2dip(rect.top));
                                                msgsJson.put("w", PlayViewUtil.px2dip(rect.width()));
                                                msgsJson.put("h", PlayViewUtil.px2dip(rect.height()));
                                                paramsJson.put("msgs", msgsJson);
                                                getH5PluginManager().sendToH5(element, target, JSBridgeUtil.buildResult(0, "", paramsJson));
                                            } catch (JSONException e)
                                            {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            } else
                            {
                                // Without that layout, h5Listener gets the raw bottom value with
                                // no conversion.
                                if (h5Listener != null)
                                {
                                    h5Listener.onBottomChanged(element, target, bottomPx);
                                }
                            }
                        }
                    }
                }

                @Override
                public void setLiveMode(String mode, String from, String extra, String target, JSONObject msg) {
                    // Only the exact mode ar_stage counts as AR; any other mode, null included,
                    // counts as not AR.
                    boolean isAR = TextUtils.equals(mode, "ar_stage");
                    handler.post(() -> applyLiveMode(isAR, target, msg));
                }

                @Override
                public HashMap<String, Rect> getViewFrames(JSONObject params) {
                    // Answers in one of two ways. With a viewsFrameHelper set, params are parsed
                    // into an H5GetViewsRequest and the helper measures, with empty rects dropped.
                    // Without one, each name in params.views is matched to a known view. A view
                    // with no frame is simply absent from the map.
                    HashMap<String, Rect> result = new HashMap<>();

                    /** 通过 GetViewsFrameHelper 获取坐标 **/
                    if (viewsFrameHelper != null)
                    {
                        if(h5Listener != null) {
                            // h5Listener hears of the request before the helper measures.
                            h5Listener.onRequestViewFrames();
                        }
                        H5GetViewsRequest request = JSONUtils.fromJson(H5GetViewsRequest.class, params.toString());
                        // A null request leaves the map empty, and the empty map is still
                        // returned.
                        if (request != null)
                        {
                            List<GetViewFrameResponse> ret = viewsFrameHelper.getViewFrames(request);
                            for (GetViewFrameResponse resp : ret)
                            {
                                if (resp.getRect().isEmpty())
                                {
                                    continue;
                                }
                                result.put(resp.getKey(), resp.getRect());
                            }
                        }
                        StringBuilder appendLog = new StringBuilder();
                        appendLog.append("getViewFrame,result:");
                        appendLog.append(result);
                        return result;
                    }
                    /**-----------按 views 列表逐个获取坐标------------**/


                    JSONArray views = params.optJSONArray("views");
                    // Without a views array the map stays empty; unknown names are skipped, and a
                    // repeated name measures again into the same entry.
                    if (views != null) {
                        int len = views.length();
                        for (int i = 0; i < len; i++) {
                            String key = views.optString(i);
                            if ("giftBtn".equals(key)) {
                                View giftBtn = containerView.findViewById(R.id.Y4);
                                Rect rect = new Rect();
                                if (giftBtn != null && giftBtn.getGlobalVisibleRect(rect)) {
                                    result.put("giftBtn", rect);
                                }
                            } else if ("moreLiveBtn".equals(key)) {
                                View moreLiveBtn = containerView.findViewById(R.id.aw);
                                Rect rect = new Rect();
                                if (moreLiveBtn != null && moreLiveBtn.getGlobalVisibleRect(rect)) {
                                    result.put("moreLiveBtn", rect);
                                }
                            }else if ("shareBtn".equals(key)) {
                                new StringBuilder().append("H5WatchGroup, 获取 shareBtn 坐标 isWatchLand： ").append(isWatchLand);
                                View shareBtn = containerView.findViewById(R.id.y5);
                                // In landscape the share button is a different view, id ih instead
                                // of y5.
                                if (isWatchLand) {
                                    shareBtn = containerView.findViewById(R.id.ih);
                                }
                                Rect rect = new Rect();

                                if (shareBtn != null && shareBtn.getGlobalVisibleRect(rect)) {
                                    new StringBuilder().append("H5WatchGroup, 获取 shareBtn 坐标: ").append(rect.toString());
                                    result.put("shareBtn", rect);
                                }
                            }else if ("userList".equals(key)) {
                                new StringBuilder().append("H5WatchGroup, 获取 userList 坐标 isWatchLand： ").append(isWatchLand);
                                View userListView = containerView.findViewById(R.id.EN);

                                Rect rect = new Rect();
                                if (userListView != null && userListView.getGlobalVisibleRect(rect)) {
                                    new StringBuilder().append("H5WatchGroup, 获取 userList 坐标: ").append(rect.toString());
                                    result.put("userList", rect);
                                }
                            }else if ("userCount".equals(key)) {
                                new StringBuilder().append("H5WatchGroup, 获取 userCount 坐标 isWatchLand： ").append(isWatchLand);
                                View userListView = containerView.findViewById(R.id.qK);

                                Rect rect = new Rect();
                                if (userListView != null && userListView.getGlobalVisibleRect(rect)) {
                                    new StringBuilder().append("H5WatchGroup, 获取 userCount 坐标: ").append(rect.toString());
                                    result.put("userCount", rect);
                                }
                            }
                        }
                    }
                    return result;
                }
            });
            // Unpauses the new manager, then hands it the pending live info in one call if any of
            // the three parts was set.
            h5PluginManager.setPaused(false);

            if (pendingHost != null || pendingUser != null || pendingLiveId != null) {
                h5PluginManager.setLiveInfo(pendingHost, pendingUser, pendingLiveId);
                pendingHost = null;
                pendingUser = null;
                pendingLiveId = null;
            }
            // A callback stored before the manager existed reaches it here.
            if(proomActionCallback != null){
                h5PluginManager.setProomActionCallback(proomActionCallback);
            }
        }

        // Runs on every call, including when the manager already existed.
        h5PluginManager.setH5Listener(h5Listener);
    }

    /**
     * Must run before initPlugin and anything that reaches it (resume, onLinkSyncPull,
     * onRoomH5Bean), since those read containerView.
     */
    public void bindViews(Activity activity, ViewGroup container){
        this.activity = activity;
        this.containerView = container;
    }

    /**
     * Does nothing without a bound activity, while the plugin is closed globally, or with no
     * author. Otherwise it makes sure the manager exists and unpauses it. With isLoadHistory it
     * also sets live info from the current user, the author bean and liveId, then loads web apps
     * with true.
     */
    public void resume(boolean isLoadHistory) {
        if(activity == null){
            return;
        }
        if (H5PluginManager.isPluginOpen() && authorBean != null) {
            initPlugin(activity);
            h5PluginManager.setPaused(false);
            if (isLoadHistory) {
                h5PluginManager.setLiveInfo(UserUtils.getMyAuthor(), authorBean, liveId);
                h5PluginManager.loadWebApps(true);
            }
        }
    }

    public void setMode(int networkMode) {
        if (h5PluginManager != null) {
            h5PluginManager.setNetworkMode(networkMode);
        }
    }

    public void setPluginFlag(boolean enable) {
        if (h5PluginManager != null) {
            h5PluginManager.setPluginFlag(enable);
        }
    }

    /**
     * This and the lifecycle calls around it only forward to the manager and are dropped before
     * initPlugin has created it.
     */
    public void onPause() {
        if (h5PluginManager != null) {
            h5PluginManager.onPause();
        }
    }

    public void onResume() {
        if (h5PluginManager != null) {
            h5PluginManager.onResume();
        }
    }

    public void onStart() {
        if (h5PluginManager != null) {
            h5PluginManager.onStart();
        }
    }

    public void onHide() {
        if (h5PluginManager != null) {
            h5PluginManager.onHide();
        }
    }

    public void onShow() {
        if (h5PluginManager != null) {
            h5PluginManager.onShow();
        }
    }

    public void onBackground() {
        if (h5PluginManager != null) {
            h5PluginManager.onBackground();
        }
    }

    public void onForeground() {
        if (h5PluginManager != null) {
            h5PluginManager.onForeground();
        }
    }

    /**
     * 根据 WebAppData 更新玩儿状态
     */
    public void updateWebAppData(WebAppData data) {
        // Skipped while no author is set. A null data, a null list and an empty list all give
        // false; a list with at least one entry gives true, sent on both state paths.
        if (authorBean == null) {
            return;
        }
        if (data == null || data.webAppEntireList == null) {
            applyWanState(false);
            setPluginWan(false);
        } else if (data.webAppEntireList.isEmpty()) {
            applyWanState(false);
            setPluginWan(false);
        } else {
            applyWanState(true);
            setPluginWan(true);
        }
    }

    /**
     * Handles types 104 and 105 and ignores every other type; both need the plugin open globally
     * and a manager.
     */
    public void onChatMessage(BaseChat msg) {
        if (msg == null) {
            return;
        }
        switch (msg.type) {
            case 104:
                if (H5PluginManager.isPluginOpen() && h5PluginManager != null) {
                    try {
                        new StringBuilder().append("on dispatch TYPE_WEB_APP_PLUGIN_MSG. msg=").append(msg.text);
                        // Type 104: the text is parsed as a JSON object and dispatched; text that
                        // is not valid JSON is printed and dropped.
                        JSONObject mapArr = new JSONObject(msg.text);
                        h5PluginManager.dispatchWebAppMsg(mapArr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                break;

            case 105:
               // Type 105 works like onChatWebAppChange but loads the url as given, without the
               // pVersion and proomId params.
               if (H5PluginManager.isPluginOpen() && h5PluginManager != null) {
                   if (msg instanceof ChatWebAppChange) {
                       ChatWebAppChange webApp = (ChatWebAppChange) msg;
                       if (webApp.isWan == 1) {
                           applyWanState(true);
                           setPluginWan(true);
                       } else {
                           applyWanState(false);
                           setPluginWan(false);
                       }
                       String url = ((ChatWebAppChange) msg).loadUrl;
                       if (!TextUtils.isEmpty(url)) {
                           if (!h5PluginManager.isSameUrl(url)) {
                               h5PluginManager.loadUrl(StringUtils.formatUrl(url));
                           }
                       }
                       LogManager.getInstance().d("H5PluginManager H5WatchGroup receive 105 default url " + url + " current loading url: " + h5PluginManager.getCurrentUrl() + " isNotSameUrl: " + !h5PluginManager.isSameUrl(url));
                   }
               }
                break;
            default:
                break;
        }
    }

    /**
     * Type 104 parses and dispatches like the chat form. Type 380 reads h5Listener.getExtraInfo
     * and, if it parses as a JSON object, passes it to updateExtraInfo; nothing happens without
     * h5Listener. Other types are ignored.
     */
    public void onPushMessage(BasePushMessage msg) {
        if (msg.mType == 104) {
            if (H5PluginManager.isPluginOpen() && h5PluginManager != null) {
                try {
                    new StringBuilder().append("on dispatch push TYPE_WEB_APP_MSG. msg=").append(msg.mText);
                    JSONObject mapArr = new JSONObject(msg.mText);
                    h5PluginManager.dispatchWebAppMsg(mapArr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } else if (msg.mType == 380) {
            if (H5PluginManager.isPluginOpen() && h5PluginManager != null) {
                if (h5Listener != null) {
                    String str = h5Listener.getExtraInfo();
                    try {
                        JSONObject object = new JSONObject(str);
                        h5PluginManager.updateExtraInfo(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * 禁用 H5 的用户选择功能
     */
    public void hideUserSelect() {
        // The config object is always built, but it is sent only when the manager exists.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("hideUserSelect",true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (h5PluginManager != null) {
            h5PluginManager.updateConfig(jsonObject);
        }
    }

    /**
     * 更新WebView容器尺寸
     */
    public void updateDimension(String target, int liveW, int liveH) {
        if (h5PluginManager != null) {
            h5PluginManager.updateDimension(target, liveW, liveH);
        }
    }

    /**
     * The jsStr is passed on as given, with true here and false in onPopupDismiss.
     */
    @Override
    public void onPopupShow(String jsStr) {
        if (h5PluginManager != null) {
            h5PluginManager.onPopupChanged(jsStr, true);
        }
    }

    /**
     * A landscape watch page shows the plugin full screen.
     */
    public void setWatchLand(boolean land) {
        isWatchLand = land;
        setFullScreen(land);
    }

    /**
     * Whether the screen point (raw x, y) falls in one of the areas the plugin reported as its
     * own (onTouchRects); touches there belong to the plugin.
     */
    public boolean isInHotArea(float rawX, float rawY) {
        if (viewRects == null) {
            return false;
        }
        for (Rect rect : viewRects) {
            // Coordinates are cast to int, dropping the fraction, so rawX 99.7 tests as 99.
            // Rect.contains counts the left and top edges but not the right and bottom, so for a
            // rect (0, 0, 100, 100) x 99 is inside and x 100 is not.
            if (rect != null && rect.contains((int) rawX, (int) rawY)) {
                return true;
            }
        }
        return false;
    }

    public ViewGroup getWebViewContainer() {
        return containerView;
    }

    public void setFullScreen(boolean isFull) {
        if (h5PluginManager != null) {
            h5PluginManager.setFullScreen(isFull);
        }
    }

    public void updateLiveState(boolean isStart, String liveTitle) {
        // Dropped without a bound activity, even when the manager exists.
        if (activity == null) {
            return;
        }
        if (h5PluginManager != null) {
            h5PluginManager.updateLiveState(isStart, liveTitle);
        }
    }

    public boolean isShowing() {
        if (h5PluginManager != null) {
            return h5PluginManager.isShowing();
        }
        return false;
    }

    public void updateRect(Rect rect) {
        if (h5PluginManager != null) {
            h5PluginManager.updateRect(rect);
        }
    }

    public void clearPlugin() {
        if (h5PluginManager != null) {
            h5PluginManager.showPanel();
        }
    }

    /**
     * Every call stores liveId, commentAvailable (as loadFlag), user as the author bean and
     * livingType here. With a manager, it gets host, user and liveid, and its extra data is set to
     * null. Without one, the three wait in the pending fields for initPlugin, and no extra-data
     * reset happens then.
     */
    public void setLiveInfo(AuchorBean host, AuchorBean user, String liveid, String livingType, boolean commentAvailable) {
        setLiveId(liveid, commentAvailable);
        setAuthorBean(user);
        setLivingType(livingType);
        if (h5PluginManager != null) {
            h5PluginManager.setLiveInfo(host, user, liveid);
            h5PluginManager.setExtraData(null);
        } else {
            pendingHost = host;
            pendingUser = user;
            pendingLiveId = liveid;
        }
    }

    public void sendTimedEvent(String event, long delay) {
        if (h5PluginManager != null) {
            h5PluginManager.sendTimedEvent(event, delay);
        }
    }

    /**
     * Checks run in this order: a blocked status listener drops the click; a null bean is only
     * logged; the toy key is refused with a toast whenever a watch group callback is set; a key in
     * processorMap runs its processor, or defaultProcessor if its entry is null; any other key
     * runs defaultProcessor.
     */
    public void onWebAppItemClick(View view, WebAppWatchLiveItemBean bean) {
        if (statusListener != null && statusListener.isBlocked()) {
            return;
        }
        if (bean != null) {
            if (TextUtils.equals(WatchMoreWanView.Companion.getToyKey(), bean.key) && watchGroupCallback != null) {
                ToastUtils.showToast(view.getContext(), "PK期间无法开启抓娃娃");
                LogManager.getInstance().d(tag+" can not play toy during pk ");
            } else if (processorMap.containsKey(bean.key)) {
                H5ItemProcessor processor = processorMap.get(bean.key);
                if (processor != null) {
                    processor.process(bean);
                } else {
                    defaultProcessor.process(bean);
                }
            } else {
                defaultProcessor.process(bean);
            }
        } else {
            LogManager.getInstance().d(tag+" bean is null ");
        }
    }

    public void stopPlugin() {
        if (h5PluginManager != null) {
            h5PluginManager.showPanel();
        }
    }

    /**
     * Clearing the room bean and pendingWan makes applyWanState notify at once again; the manager
     * then resets its own state.
     */
    public void resetState() {
        roomBean = null;
        pendingWan = false;
        if (h5PluginManager != null) {
            h5PluginManager.resetState();
        }
    }

    public void setAuthorBean(AuchorBean authorBean) {
        this.authorBean = authorBean;
    }

    /**
     * When set, getViewFrames answers only through it and never reads the views list.
     */
    private GetViewsFrameHelper viewsFrameHelper = null;

    public void setViewsFrameHelper(GetViewsFrameHelper helper)
    {
        this.viewsFrameHelper = helper;
    }

    @Override
    public void onPopupDismiss(String jsStr) {
        if (h5PluginManager != null) {
            h5PluginManager.onPopupChanged(jsStr, false);
        }
    }

    private H5ExternalGiftSequenceListener externalGiftListener;

    public void setExternalGiftListener(H5ExternalGiftSequenceListener listener) {
        this.externalGiftListener = listener;
    }

    public void setH5Listener(H5Listener listener) {
        h5Listener = listener;
    }

    /**
     * isBlocked gates item clicks; onWanStateChanged hears every notifyWanState.
     */
    private H5StatusListener statusListener;

    public void setStatusListener(H5StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    private H5WatchGroupCallback watchGroupCallback;

    public void setWatchGroupCallback(H5WatchGroupCallback callback){
        this.watchGroupCallback = callback;
    }

    /**
     * hideScaleButton is passed to the manager only when a non-null listener is set and the
     * manager already exists.
     */
    public void setWatchGroupListener(H5WatchGroupListener watchGroupListener) {
        this.watchGroupListener = watchGroupListener;
        if (watchGroupListener != null) {
            if (h5PluginManager != null) {
                h5PluginManager.setHideScaleButton(hideScaleButton);
            }
        }
    }

    /**
     * Read by defaultProcessor at click time for callH5 and handleUrl.
     */
    private boolean forceLoad = false;

    public void setForceLoad(boolean forceLoad){
        this.forceLoad = forceLoad;
    }

    /**
     * Ignored entirely while no activity is bound, before bindViews or after release, so the
     * callback is not even stored then. A stored callback reaches a manager created later through
     * initPlugin.
     */
    public void setProomActionCallback(H5PluginManager.ProomActionCallback proomActionCallback){
        if(activity == null){
            return;
        }
        this.proomActionCallback = proomActionCallback;
        if(h5PluginManager != null){
            h5PluginManager.setProomActionCallback(proomActionCallback);
        }
    }

    private String liveId;
    private boolean loadFlag = false;

    /**
     * The second argument is kept as loadFlag; setLiveInfo passes its commentAvailable here.
     */
    public void setLiveId(String liveid, boolean session) {
        liveId = liveid;
        loadFlag = session;
    }

    public void setScrollController(ScrollController c) {
        if (h5PluginManager != null) {
            h5PluginManager.setScrollController(c);
        }
    }

    /**
     * Returns isPluginReady; when ready it also shows the panel and loads web apps with false.
     */
    public boolean canShowPlay() {
        WatchMoreWanView.Companion companion = WatchMoreWanView.Companion;
        companion.getTag();
        new StringBuilder().append("是否可以显示玩儿:isPluginOpen:").append(H5PluginManager.isPluginOpen());
        if (h5PluginManager != null) {
            companion.getTag();
            new StringBuilder().append("existH5Plugin:").append(h5PluginManager.existH5Plugin());
        }
        companion.getTag();
        new StringBuilder().append("mAuthorBean:不为空:").append(authorBean != null);
        if (isPluginReady()) {
            companion.getTag();
            h5PluginManager.showPanel();
            h5PluginManager.loadWebApps(false);
            return true;
        }
        return false;
    }

    public void sendToH5(String method, String id, JSONObject params) {
        if (h5PluginManager != null) {
            h5PluginManager.sendToH5(method, id, params);
        }
    }

    /**
     * Needs a bound activity and a non-null bean, and creates the manager if needed. The wan flag
     * (1 is true, anything else false) goes on both state paths, and the support_guest flag goes
     * to the manager. The listener's onLinkSyncPulled runs for every non-null bean, after the url
     * handling.
     */
    public void onLinkSyncPull(H5WanBean bean) {
        if (activity == null) {
            return;
        }
        if (bean != null) {
            initPlugin(activity);
            if (h5PluginManager != null) {
                new StringBuilder().append("onLinkSyncPull: bean=").append(bean.toString());
                LogManager.getInstance().d("H5PluginManager PlayView onLinkSyncPull bean=" + bean.toString());

                if (bean.getIswan() == 1) {
                    applyWanState(true);
                    setPluginWan(true);
                } else {
                    applyWanState(false);
                    setPluginWan(false);
                }
                String url = bean.getDefault_url();
                h5PluginManager.setSupportGuest(bean.isSupport_guest());
                if (!TextUtils.isEmpty(url)) {
                    // Example: the first sync with url U loads U even if the manager already shows
                    // it; a second sync with the same U loads nothing, and one with a different
                    // url loads it.
                    if(firstSync || !h5PluginManager.isSameUrl(url)) {
                        boolean startsWithHttp = url.startsWith("http");
                        String authorId = authorBean != null ? authorBean.getUid() : "";
                        LogManager.getInstance().d("H5PluginManager PlayView onLinkSyncPull loadUrlLog:"
                                + "isNewProom:"+ ProomStateGetter.getInstance().isNewProom()
                                + "proomId:" + ProomStateGetter.getInstance().getProomId()
                                + "authorId:" + authorId
                                + "liveId:" + liveId
                                + "startsWithHttp:" + startsWithHttp);
                        String realUrl = url;
                        // Unlike onChatWebAppChange, the params are added only when
                        // ProomStateGetter reports a new proom, and isSameUrl above compared the
                        // url without them.
                        if(ProomStateGetter.getInstance().isNewProom() && url.startsWith("http")){
                            Map<String, String> paramMap = new HashMap<>();
                            paramMap.put("pVersion", "1");
                            if (!TextUtils.isEmpty(ProomStateGetter.getInstance().getProomId())) {
                                paramMap.put("proomId", ProomStateGetter.getInstance().getProomId());
                            }
                            realUrl = JumpUtils.H5Inner.appendParams(url, paramMap);
                        }
                        LogManager.getInstance().d("H5PluginManager PlayView onLinkSyncPull loadUrlLog:"
                                + "realUrl:" + realUrl);

                        // Only the first sync starts the watch monitor; every load records the
                        // start event.
                        if (firstSync) {
                            WatchMonitor.startPlay();
                        }
                        Play.recordLoadEvent(LoadH5Event.load_url_start);
                        h5PluginManager.loadUrl(StringUtils.formatUrl(realUrl));
                    }
                }
                LogManager.getInstance().d("H5PluginManager PlayView onLinkSyncPull bean=" + bean + " isFirstSync: " + firstSync + " current loading url: " + h5PluginManager.getCurrentUrl() + " isNotSameUrl: " + !h5PluginManager.isSameUrl(url));
                // Cleared even when the url was empty, so later syncs load only a changed url.
                firstSync = false;
            }
            if (watchGroupListener != null) {
                watchGroupListener.onLinkSyncPulled();
            }
        }
    }

    /**
     * All four must hold: the plugin open globally, the manager created, a plugin present in it,
     * and an author set.
     */
    public boolean isPluginReady() {
        if (H5PluginManager.isPluginOpen() && h5PluginManager != null && h5PluginManager.existH5Plugin() && authorBean != null) {
            return true;
        }
        return false;
    }
    private boolean hideScaleButton;

    public void onRoomH5Bean(RoomH5Bean bean) {
        // Stored first, since applyWanState reads roomBean. A non-null bean sends its wan flag
        // straight to the status listener, passing over pendingWan. On a new proom its http
        // default url is rewritten in the bean itself with pVersion and proomId, so the caller's
        // object changes. loadRoomH5 gets firstSync, which then becomes false.
        this.roomBean = bean;
        if (bean != null) {
            initPlugin(activity);
            if (h5PluginManager != null) {
                if (bean.getIswan() == 1) {
                    notifyWanState(true);
                    setRoomWan(true);
                } else {
                    notifyWanState(false);
                    setRoomWan(false);
                }
                String url = bean.getDefault_url();
                if(!TextUtils.isEmpty(url) && ProomStateGetter.getInstance().isNewProom() && url.startsWith("http")){
                    Map<String, String> paramMap = new HashMap<>();
                    paramMap.put("pVersion", "1");
                    if (!TextUtils.isEmpty(ProomStateGetter.getInstance().getProomId())) {
                        paramMap.put("proomId", ProomStateGetter.getInstance().getProomId());
                    }
                    String realUrl = JumpUtils.H5Inner.appendParams(url, paramMap);
                    bean.setDefault_url(realUrl);
                }

                Play.recordLoadEvent(LoadH5Event.load_url_start);
                h5PluginManager.loadRoomH5(bean, firstSync);
                firstSync = false;
            }
        } else {
            // A null bean notifies the held pendingWan and clears the room page; without a manager
            // it changes nothing but roomBean.
            if (h5PluginManager != null) {
                notifyWanState(pendingWan);
                h5PluginManager.loadRoomH5(null, false);
            }
        }
    }

    public void sendPluginMessage(JSONObject object) {
        if (h5PluginManager != null) {
            h5PluginManager.sendPluginMessage(object);
        }
    }

    public void setPluginParams(JSONObject object) {
        if (h5PluginManager != null) {
            h5PluginManager.setPluginParams(object);
        }
    }

    /**
     * Releases the manager but keeps the reference. It clears the activity, the watch group and
     * status listeners, the proom callback and the pending live info; h5Listener, the gift and
     * game listeners and the watch group callback stay set. Afterwards the calls guarded by
     * activity return early.
     */
    public void release() {
        if (h5PluginManager != null) {
            h5PluginManager.release();
        }

        activity = null;
        watchGroupListener = null;
        statusListener = null;
        proomActionCallback = null;
        pendingHost = null;
        pendingUser = null;
        pendingLiveId = null;
    }

    public void sendMessage(JSONObject message) {
        // Dropped without a bound activity or with a null message.
        if(activity == null || message == null){
            return;
        }
        if (h5PluginManager != null) {
            h5PluginManager.sendMessage(message);
        }
    }

    public void setVisible(boolean visible) {
        if (h5PluginManager != null) {
            h5PluginManager.setVisible(visible);
        }
    }

    public void callPlugin(String pluginName, JSONObject params) {
        if (h5PluginManager != null) {
            h5PluginManager.callPlugin(pluginName, params);
        }
    }

    private PlayGameCallBack gameCallback;
    private AgoraGameListener agoraGameListener;

    /** The room's game callback, kept for the game pages the plugin opens. */
    public void setGameCallback(PlayGameCallBack gameCallback) {
        this.gameCallback = gameCallback;
    }

    /** Hears a game page join and leave its voice channel (invokeMethod joinChannel, leaveChannel). */
    public void setAgoraGameListener(AgoraGameListener listener) {
        this.agoraGameListener = listener;
    }

    /** The chat bar's link buttons open the H5 page's link panels. */
    public void showLinkApply() {
        // These send an empty params object with a null target, where sendAction and callJs use an
        // empty-string target.
        sendToH5("showLinkApply", null, new JSONObject());
    }

    public void showLinkInvite() {
        sendToH5("showLinkInvite", null, new JSONObject());
    }

    public void showLinkManage() {
        sendToH5("showLinkManage", null, new JSONObject());
    }

    public void showLinkList() {
        sendToH5("showLinkList", null, new JSONObject());
    }

    /** The page hears when the hot-word bar shows or hides ({"show": true|false}). */
    public void onHotWordVisibilityChanged(boolean show) {
        JSONObject params = new JSONObject();
        try {
            params.put("show", show);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendToH5("onHotWordVisibilityChanged", null, params);
    }

    public H5PluginManager getH5PluginManager() {
        return h5PluginManager;
    }

    /**
     * Maps a web app item key to its click handler; filled only in the constructor.
     */
    private ArrayMap<String, H5ItemProcessor> processorMap = new ArrayMap<>();
    /**
     * Handles any key not in processorMap, and any key whose entry is null.
     */
    H5ItemProcessor defaultProcessor;

    public interface H5ItemProcessor {
        void process(WebAppWatchLiveItemBean bean);
    }

    public interface H5ExternalGiftSequenceListener {
        void onGiftSequence(JSONObject sequence);
    }

    public interface H5StatusListener {
        boolean isBlocked();

        void onWanStateChanged(boolean state);
    }

    public interface H5WatchGroupCallback{

        /**
         * Runs before the panel opens in onOpenPanel.
         */
        void onActionDone();

        /** The plugin's close button: the room closes as its own close button does. */
        default void onCloseClick() {
        }
    }

    // ---- The legacy room (LiveBase) calls these. ----

    /** The room's viewers, handed to pages that ask for them. */
    public java.util.List<AuchorBean> userList;
    /**
     * Set by setRecording, which also hides the pages while recording is true.
     */
    private boolean recording;
    private com.bralefen.detail.refactor.watchmore.view.WatchMoreWanView watchMoreWanView;

    public void initRoom(AuchorBean user, AuchorBean host, String liveId, String livingType) {
        // setLiveInfo takes the host first; the user becomes the author bean.
        setLiveInfo(host, user, liveId, livingType, true);
    }

    public void updateRoomInfo(String token, AuchorBean host, String liveId, String livingType) {
        // setLiveInfo with a null user first sets the author bean to null; setAuthorBean then sets
        // it to the host, so after this call the host is the author bean. An existing manager gets
        // a null user.
        setLiveInfo(host, null, liveId, livingType, true);
        setAuthorBean(host);
    }

    /** A hidden room (recording, clear screen) hides its pages. */
    public void setHidden(boolean hidden) {
        setVisible(!hidden);
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
        setHidden(recording);
    }

    /** Tells the page of an event of the room by its method name. */
    public void sendAction(String method, JSONObject params) {
        // Both this and callJs send with an empty target.
        sendToH5(method, "", params);
    }

    public void callJs(String method, JSONObject params) {
        sendToH5(method, "", params);
    }

    /** A page can take the room's actions and callbacks once its plugin is ready. */
    public boolean hasAction(String method) {
        // The method name is not checked; every name gets the isPluginReady result.
        return isPluginReady();
    }

    public boolean hasCallback(String method) {
        return isPluginReady();
    }

    public void onGiftViewDismiss() {
        sendToH5("giftViewDismiss", "", new JSONObject());
    }

    public void onWatchMoreShow() {
        sendToH5("watchMoreShow", "", new JSONObject());
    }

    public void onScrollChanged(boolean isScroll, String liveCate) {
        // Read by the next getRoomInfo reply; nothing is pushed to the page now.
        this.isScroll = isScroll;
        this.liveCate = liveCate;
    }

    public void refresh() {
        // Same as resume(false): makes sure the plugin exists and unpauses it without loading its
        // apps.
        resume(false);
    }

    /** Moves the pages with the room's layout (px). */
    public void updatePosition(int delta) {
        if (containerView != null) {
            // Sets rather than adds: delta becomes the container's translationY in px, so two
            // calls with 10 leave it at 10.
            containerView.setTranslationY(delta);
        }
    }

    public com.bralefen.detail.refactor.watchmore.view.WatchMoreWanView getWatchMoreWanView() {
        return watchMoreWanView;
    }

    /**
     * The game room's (GameBase) form of setLiveInfo: the viewer, the room's anchor, the room and
     * its public-room id (the plugin's living type).
     */
    public void setRoomInfo(AuchorBean user, AuchorBean host, String liveId, String publicRoom) {
        // publicRoom lands in livingType, where refreshRoomInfo checks only whether it is empty.
        setLiveInfo(host, user, liveId, publicRoom, true);
    }

    /** A room is entered: what the plugin kept of the last room is cleared. */
    public void onEnterRoom() {
        resetState();
    }

    /**
     * The room's page comes back: the plugin resumes (with refresh its apps load again), and with
     * needUpdateFeed it is given the room's info again.
     */
    public void refresh(boolean refresh, boolean needUpdateFeed) {
        // Apps load again only when refresh is true; needUpdateFeed then resends live info, which
        // needs both a manager and an author.
        resume(refresh);
        if (needUpdateFeed && h5PluginManager != null && authorBean != null) {
            h5PluginManager.setLiveInfo(UserUtils.getMyAuthor(), authorBean, liveId);
        }
    }
}
