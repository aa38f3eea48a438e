package com.bralefen.h5plugin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.bralefen.bean.AuchorBean;
import com.bralefen.cloudcontrolblock.info.CloudControlBlockInfo;
import com.bralefen.detail.view.ScrollController;
import com.bralefen.dispatch.bean.AvailableFeaturesBean;
import com.bralefen.h5plugin.bean.PlayVideoData;
import com.bralefen.h5plugin.bean.WebAppWatchLiveItemBean;
import com.bralefen.h5plugin.javascriptInterface.HJJavaScriptCallBack;
import com.bralefen.h5plugin.javascriptInterface.HJJavaScriptInterface;
import com.bralefen.h5plugin.utils.JSBridgeUtil;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.views.H5PluginWebView;
import com.engine.utils.JSONUtils;
import com.prinono.zego.bean.RoomH5Bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the live room's plugin pages. Each page is a plugin: a web view in the room's plugin
 * layout, kept under its name ({@link #PLUGIN_MAIN} for the page that {@link #loadUrl} opens,
 * {@link #PLUGIN_ROOM} for the room's own page of {@link #loadRoomH5}). The manager hands messages
 * of the room to the pages ({@code window.HJNativeMessage(method, target, data)}) and passes what
 * the pages post ({@code window.h5plugin.postMessage(method, callback, params)}) to the room's
 * {@link H5PluginListener} and to the screen's {@link H5Listener}; questions are answered through
 * the page's callback.
 */
public class H5PluginManager {

    public static final String PLUGIN_MAIN = "main";
    public static final String PLUGIN_ROOM = "room";
    /** The page function that receives the room's messages. */
    static final String RECEIVER = "HJNativeMessage";
    /** Name of the bridge object the pages post to. */
    static final String BRIDGE = "h5plugin";

    private static final String KEY_PLUGIN_OPEN = "h5_plugin_open";
    private static final String KEY_H5_NATIVE = "h5_plugin_native";
    private static final String KEY_H5_PLAY = "h5_plugin_play";
    private static final String KEY_SCROLL_VIEW = "h5_plugin_scroll_view";

    /** Actions of a party room that its page starts. */
    public interface ProomActionCallback {
        default void openMiniCard(AuchorBean bean) {
        }

        default void openGift() {
        }

        default void onUserClick(AuchorBean bean) {
        }
    }

    /** The plugin switch of the app's config; on unless the config turns it off. */
    public static boolean isPluginOpen() {
        return PreferenceManager.getBoolean(KEY_PLUGIN_OPEN, true);
    }

    public static boolean isH5NativeEnabled() {
        return PreferenceManager.getBoolean(KEY_H5_NATIVE, false);
    }

    public static boolean isH5PlayEnabled() {
        return PreferenceManager.getBoolean(KEY_H5_PLAY, false);
    }

    public static boolean isScrollViewEnabled() {
        return PreferenceManager.getBoolean(KEY_SCROLL_VIEW, false);
    }

    private final Activity activity;
    private final boolean watch;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, H5PluginWebView> plugins = new LinkedHashMap<>();
    /** Each plugin's page interface ({@link HJJavaScriptInterface}), destroyed with its plugin. */
    private final Map<String, HJJavaScriptInterface> pageInterfaces = new HashMap<>();

    private boolean anchor;
    private ViewGroup containerView;
    private LinearLayout pluginLayout;
    private H5PluginListener pluginListener;
    private H5Listener h5Listener;
    private ProomActionCallback proomActionCallback;
    private ScrollController scrollController;

    private String currentUrl;
    private boolean loading;
    private boolean paused;
    private boolean wanState;
    private boolean roomWanState;
    private boolean fullScreen;
    private boolean hideScaleButton;
    private boolean supportGuest;
    private boolean pluginFlag = true;
    private boolean proomPluginOn;
    private boolean inProom;
    private int networkMode;
    private Rect pluginRect;
    private JSONObject extraData;
    private JSONObject pluginParams;
    private AuchorBean host;
    private AuchorBean user;
    private String liveId;

    public H5PluginManager(Activity activity, boolean watch) {
        this.activity = activity;
        this.watch = watch;
    }

    public void init(boolean anchor, ViewGroup containerView, LinearLayout pluginLayout,
                     H5PluginListener listener) {
        this.anchor = anchor;
        this.containerView = containerView;
        this.pluginLayout = pluginLayout;
        this.pluginListener = listener;
    }

    public void setH5Listener(H5Listener h5Listener) {
        this.h5Listener = h5Listener;
    }

    public void setProomActionCallback(ProomActionCallback callback) {
        this.proomActionCallback = callback;
    }

    public void setScrollController(ScrollController scrollController) {
        this.scrollController = scrollController;
    }

    // ---- plugins ----

    /** Opens url in the main plugin, creating it on first use. */
    public void loadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        currentUrl = url;
        loading = true;
        H5PluginWebView webView = obtainPlugin(PLUGIN_MAIN);
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Opens the room's page; a bean without a page (or none) removes the room plugin. With
     * firstSync the page is opened even when it is already the open one.
     */
    public void loadRoomH5(RoomH5Bean bean, boolean firstSync) {
        if (bean == null || !bean.hasUrl()) {
            removePlugin(PLUGIN_ROOM);
            return;
        }
        H5PluginWebView current = plugins.get(PLUGIN_ROOM);
        if (!firstSync && current != null && TextUtils.equals(current.getUrl(), bean.getDefault_url())) {
            return;
        }
        H5PluginWebView webView = obtainPlugin(PLUGIN_ROOM);
        if (webView != null) {
            webView.loadUrl(bean.getDefault_url());
        }
    }

    public boolean existH5Plugin() {
        return !plugins.isEmpty();
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public boolean isSameUrl(String url) {
        return !TextUtils.isEmpty(url) && TextUtils.equals(url.trim(), currentUrl == null ? null : currentUrl.trim());
    }

    public boolean isLoadingUrl(String url) {
        return loading && isSameUrl(url);
    }

    /**
     * Takes a clicked item's address before it is opened as a page: the open page is only shown
     * again (unless forceLoad), an app scheme goes to the screen. Returns false when url is a page
     * to open.
     */
    public boolean handleUrl(String url, boolean forceLoad) {
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        if (!forceLoad && isSameUrl(url) && existH5Plugin()) {
            showPanel();
            return true;
        }
        if (!url.startsWith("http")) {
            if (h5Listener != null) {
                h5Listener.openScheme(url);
            }
            return true;
        }
        return false;
    }

    /** Hands a clicked item to the open page. */
    public void callH5(WebAppWatchLiveItemBean bean, boolean forceLoad) {
        if (bean == null) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("key", bean.key);
            data.put("name", bean.name);
            data.put("url", bean.url);
            data.put("force", forceLoad);
        } catch (Exception e) {
            // keys are plain strings
        }
        sendToH5("callH5", bean.key, data);
    }

    public void callPlugin(String pluginName, JSONObject params) {
        H5PluginWebView webView = plugins.get(pluginName);
        if (webView != null) {
            evaluate(webView, "callPlugin", pluginName, params);
        }
    }

    public void showPanel() {
        if (pluginLayout != null) {
            pluginLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setVisible(boolean visible) {
        if (pluginLayout != null) {
            pluginLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isShowing() {
        return existH5Plugin() && pluginLayout != null && pluginLayout.getVisibility() == View.VISIBLE;
    }

    // ---- messages to the pages ----

    /** Sends to the plugin named target, or to the main plugin when there is none of that name. */
    public void sendToH5(String method, String target, JSONObject params) {
        H5PluginWebView webView = target != null ? plugins.get(target) : null;
        if (webView == null) {
            webView = plugins.get(PLUGIN_MAIN);
        }
        if (webView != null) {
            evaluate(webView, method, target, params);
        }
    }

    public void sendStringToH5(String method, String target, String json) {
        sendToH5(method, target, JSBridgeUtil.buildResult(0, "", json));
    }

    /** Sends to every plugin. */
    private void broadcast(String method, JSONObject params) {
        for (H5PluginWebView webView : new ArrayList<>(plugins.values())) {
            evaluate(webView, method, null, params);
        }
    }

    public void sendMessage(JSONObject message) {
        broadcast("message", message);
    }

    public void sendPluginMessage(JSONObject object) {
        broadcast("pluginMessage", object);
    }

    public void dispatchWebAppMsg(JSONObject msg) {
        broadcast("webAppMsg", msg);
    }

    public void notifyLinkData(JSONObject link) {
        broadcast("linkData", link);
    }

    public void setPluginParams(JSONObject params) {
        pluginParams = params;
        broadcast("pluginParams", params);
    }

    public void updateExtraInfo(JSONObject extra) {
        broadcast("extraInfo", extra);
    }

    public void updateConfig(JSONObject config) {
        broadcast("config", config);
    }

    public void updateDimension(String target, int width, int height) {
        JSONObject data = new JSONObject();
        try {
            data.put("width", width);
            data.put("height", height);
        } catch (Exception e) {
            // numbers are finite
        }
        sendToH5("dimension", target, data);
    }

    public void updateRect(Rect rect) {
        pluginRect = rect == null ? null : new Rect(rect);
        broadcast("rect", rect == null ? null : rectJson(rect));
    }

    public void updateLiveState(boolean isStart, String liveTitle) {
        JSONObject data = new JSONObject();
        try {
            data.put("start", isStart);
            data.put("title", liveTitle);
        } catch (Exception e) {
            // plain values
        }
        broadcast("liveState", data);
    }

    public void onPopupChanged(String jsStr, boolean show) {
        JSONObject data = new JSONObject();
        try {
            data.put("popup", jsStr);
            data.put("show", show);
        } catch (Exception e) {
            // plain values
        }
        broadcast("popupChanged", data);
    }

    /** Sends event after delay, unless the manager is paused by then. */
    public void sendTimedEvent(final String event, long delay) {
        handler.postDelayed(() -> {
            if (!paused) {
                broadcast(event, null);
            }
        }, delay);
    }

    /** What a page is told about the room once it has loaded. */
    private JSONObject roomStateJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("liveid", liveId);
            o.put("hostUid", host == null ? null : host.uid);
            o.put("userUid", user == null ? null : user.uid);
            o.put("watch", watch);
            o.put("anchor", anchor);
            o.put("wan", wanState || roomWanState);
            o.put("fullScreen", fullScreen);
            o.put("hideScaleButton", hideScaleButton);
            o.put("supportGuest", supportGuest);
            o.put("inProom", inProom);
            o.put("proomPlugin", proomPluginOn);
            o.put("pluginFlag", pluginFlag);
            o.put("networkMode", networkMode);
            o.put("extra", extraData);
            o.put("params", pluginParams);
        } catch (Exception e) {
            // plain values
        }
        return o;
    }

    /** Asks the page for the room's play list; it answers with a webAppList message. */
    public void loadWebApps(boolean history) {
        JSONObject data = new JSONObject();
        try {
            data.put("history", history);
            data.put("liveid", liveId);
        } catch (Exception e) {
            // plain values
        }
        broadcast("loadWebApps", data);
    }

    // ---- room state ----

    public void setLiveInfo(AuchorBean host, AuchorBean user, String liveId) {
        this.host = host;
        this.user = user;
        this.liveId = liveId;
    }

    public void setExtraData(JSONObject extraData) {
        this.extraData = extraData;
    }

    public void setWanState(boolean wan) {
        wanState = wan;
        broadcast("wanState", wanJson());
    }

    public void setRoomWanState(boolean wan) {
        roomWanState = wan;
        broadcast("wanState", wanJson());
    }

    private JSONObject wanJson() {
        JSONObject data = new JSONObject();
        try {
            data.put("wan", wanState || roomWanState);
        } catch (Exception e) {
            // plain value
        }
        return data;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        JSONObject data = new JSONObject();
        try {
            data.put("fullScreen", fullScreen);
        } catch (Exception e) {
            // plain value
        }
        broadcast("fullScreen", data);
    }

    public void setHideScaleButton(boolean hide) {
        hideScaleButton = hide;
    }

    public void setSupportGuest(boolean supportGuest) {
        this.supportGuest = supportGuest;
    }

    public void setNetworkMode(int networkMode) {
        this.networkMode = networkMode;
    }

    public void setPluginFlag(boolean enable) {
        pluginFlag = enable;
        setVisible(enable);
    }

    public void setProomPluginOn(boolean on) {
        proomPluginOn = on;
    }

    public void setInProom(boolean inProom) {
        this.inProom = inProom;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /** Back to the state of a room without play: no play state, no extra data, no room page. */
    public void resetState() {
        wanState = false;
        roomWanState = false;
        extraData = null;
        removePlugin(PLUGIN_ROOM);
    }

    // ---- lifecycle ----

    public void onStart() {
        broadcast("onStart", null);
    }

    public void onResume() {
        paused = false;
        for (H5PluginWebView webView : plugins.values()) {
            webView.onResume();
        }
        broadcast("onResume", null);
    }

    public void onPause() {
        paused = true;
        broadcast("onPause", null);
        for (H5PluginWebView webView : plugins.values()) {
            webView.onPause();
        }
    }

    public void onShow() {
        broadcast("onShow", null);
    }

    public void onHide() {
        broadcast("onHide", null);
    }

    public void onForeground() {
        broadcast("onForeground", null);
    }

    public void onBackground() {
        broadcast("onBackground", null);
    }

    /** Removes every plugin; the manager can be used again afterwards. */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        for (String name : new ArrayList<>(plugins.keySet())) {
            removePlugin(name);
        }
        currentUrl = null;
        loading = false;
    }

    private H5PluginWebView obtainPlugin(String name) {
        H5PluginWebView webView = plugins.get(name);
        if (webView != null || activity == null) {
            return webView;
        }
        webView = new H5PluginWebView(activity);
        webView.addJavascriptInterface(new Bridge(name), BRIDGE);
        // The page's own interface: the room's listener and this page answer it, and its game
        // commands reach the game coordinator that the room sets on this web view.
        final HJJavaScriptInterface pageInterface = new HJJavaScriptInterface();
        final H5PluginWebView page = webView;
        pageInterface.setH5PluginListener(pluginListener);
        pageInterface.setJsCallback(new HJJavaScriptCallBack() {
            @Override
            public void callbackJS(String callback, JSONObject result) {
                callBack(page, callback, result);
            }

            @Override
            public Activity getActivity() {
                return activity;
            }
        });
        pageInterface.bindGamePlatformWebView(webView);
        webView.addJavascriptInterface(pageInterface, HJJavaScriptInterface.getInterfaceName());
        pageInterfaces.put(name, pageInterface);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pageInterface.onGamePlatformPageStarted();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (PLUGIN_MAIN.equals(name)) {
                    loading = false;
                }
                evaluate(view, "roomState", name, roomStateJson());
                if (pluginListener != null) {
                    pluginListener.onPluginReady();
                }
                if (h5Listener != null) {
                    h5Listener.onPageLoaded();
                }
            }
        });
        plugins.put(name, webView);
        if (pluginLayout != null) {
            pluginLayout.addView(webView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (containerView != null) {
            containerView.addView(webView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The room's listener hands the new web view on to the screen (H5Listener.onWebViewReady).
        if (pluginListener != null) {
            pluginListener.onWebViewCreated(webView);
        } else if (h5Listener != null) {
            h5Listener.onWebViewReady(webView);
        }
        return webView;
    }

    private void removePlugin(String name) {
        H5PluginWebView webView = plugins.remove(name);
        HJJavaScriptInterface pageInterface = pageInterfaces.remove(name);
        if (pageInterface != null) {
            pageInterface.destroy();
        }
        if (webView == null) {
            return;
        }
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.destroy();
        if (PLUGIN_MAIN.equals(name)) {
            currentUrl = null;
            loading = false;
        }
    }

    private void evaluate(final WebView webView, String method, String target, JSONObject params) {
        final String script = RECEIVER + "(" + JSONObject.quote(method) + ","
                + JSONObject.quote(target == null ? "" : target) + ","
                + (params == null ? "null" : params.toString()) + ")";
        runOnMain(() -> webView.evaluateJavascript(script, null));
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    // ---- answers and messages from the pages ----

    /** Answers a page's call: calls its callback function with params. */
    public void callBackJS(String name, JSONObject params) {
        H5PluginWebView webView = plugins.get(PLUGIN_MAIN);
        if (webView == null && !plugins.isEmpty()) {
            webView = plugins.values().iterator().next();
        }
        callBack(webView, name, params);
    }

    /** Answers a call of the plugin named groupName. */
    public void callBackJSWithGroup(String groupName, String name, JSONObject params) {
        H5PluginWebView webView = plugins.get(groupName);
        if (webView == null) {
            callBackJS(name, params);
        } else {
            callBack(webView, name, params);
        }
    }

    private void callBack(final WebView webView, String name, JSONObject params) {
        if (webView == null || TextUtils.isEmpty(name)) {
            return;
        }
        final String script = name + "(" + (params == null ? "null" : params.toString()) + ")";
        runOnMain(() -> webView.evaluateJavascript(script, null));
    }

    public void receiverJS(String method, String callback, JSONObject params) {
        receive(null, method, callback, params);
    }

    /** A message that the plugin named plugin posted; answers go to its callback. */
    void receive(String plugin, String method, String callback, JSONObject params) {
        if (method == null) {
            return;
        }
        JSONObject msg = params == null ? new JSONObject() : params;
        H5PluginListener l = pluginListener;
        H5Listener screen = h5Listener;
        String from = msg.optString("from");
        String target = msg.optString("target");
        Object answer = null;
        switch (method) {
            case "pluginReady":
                if (l != null) l.onPluginReady();
                break;
            case "pluginClose":
                if (l != null) l.onPluginClose();
                break;
            case "pluginHide":
                setVisible(false);
                if (l != null) l.onPluginHide();
                break;
            case "pluginFinish":
                if (l != null) l.onPluginFinish();
                break;
            case "openPanel":
                if (l != null) l.onOpenPanel();
                break;
            case "pluginMessage":
                if (l != null) l.onPluginMessage(msg);
                break;
            case "pluginNotify":
                if (l != null) l.onPluginNotify(msg);
                break;
            case "touchRects": {
                // The room's listener hands the areas on to the screen (H5Listener.onHotAreasChanged).
                ArrayList<Rect> rects = rects(msg.optJSONArray("rects"));
                if (l != null) {
                    l.onTouchRects(rects);
                } else if (screen != null) {
                    screen.onHotAreasChanged(rects);
                }
                break;
            }
            case "extendUpdate":
                if (l != null) l.onExtendUpdate(msg);
                break;
            case "extendNotify":
                if (l != null) l.onExtendNotify(msg);
                break;
            case "extendMessage":
                if (l != null) l.onExtendMessage(msg);
                break;
            case "arrayUpdate":
                if (l != null) l.onArrayUpdate(msg.optJSONArray("list"));
                break;
            case "listUpdate":
                if (l != null) l.onListUpdate(msg.optJSONArray("list"));
                break;
            case "configUpdate":
                if (l != null) l.onConfigUpdate(msg);
                break;
            case "statusUpdate":
                if (l != null) l.onStatusUpdate(msg);
                break;
            case "stateUpdate":
                if (l != null) l.onStateUpdate(msg);
                break;
            case "dataUpdate":
                if (l != null) l.onDataUpdate(msg);
                break;
            case "layoutUpdate":
                if (l != null) l.onLayoutUpdate(msg);
                break;
            case "status":
                if (l != null) l.onStatus(msg.optInt("index"), msg.optString("data"));
                break;
            case "giftSequence":
                if (l != null) l.onGiftSequence(msg);
                break;
            case "featureSwitch":
                if (l != null) l.onFeatureSwitch(msg.optString("key"), msg.optBoolean("open"));
                break;
            case "availableFeatures":
                if (l != null) {
                    l.onAvailableFeatures(JSONUtils.fromJson(AvailableFeaturesBean.class, msg.toString()));
                }
                break;
            case "itemSwitch":
                if (l != null) l.onItemSwitch(msg.optInt("index"), msg.optString("detail"), msg.optBoolean("open"));
                break;
            case "screenFull":
                if (l != null) l.onScreenFull(msg.optInt("index"), msg.optBoolean("screenFull"));
                break;
            case "cloudControlBlock":
                if (l != null) l.onCloudControlBlock(JSONUtils.fromJson(CloudControlBlockInfo.class, msg.toString()));
                break;
            case "volumeChanged":
                if (l != null) {
                    l.onVolumeChanged(from, msg.optInt("call"), msg.optInt("defVolume"),
                            msg.optInt("real"), msg.optInt("anchorVolume"));
                }
                break;
            case "webAppList":
                if (l != null) {
                    List<WebAppWatchLiveItemBean> list = JSONUtils.fromJsonArray(
                            WebAppWatchLiveItemBean[].class, String.valueOf(msg.optJSONArray("list")));
                    l.onWebAppList(list == null ? new ArrayList<>() : list, from, target, msg.optString("extra"));
                }
                break;
            case "h5Command":
                if (l != null) l.onH5Command(from, target, msg);
                break;
            case "h5Request":
                if (l != null) l.onH5Request(from, target, msg);
                break;
            case "h5Response":
                if (l != null) l.onH5Response(from, target, msg);
                break;
            case "h5Event":
                if (l != null) l.onH5Event(from, target, msg);
                break;
            case "popupOpen":
                if (l != null) l.onPopupOpen(from, target);
                break;
            case "popupClose":
                if (l != null) l.onPopupClose(from, target);
                break;
            case "popupRemove":
                if (l != null) l.onPopupRemove(target);
                break;
            case "getRoomInfo":
                if (l != null) l.getRoomInfo(callback);
                break;
            case "setMsgsBottom":
                if (l != null) l.setMsgsBottom(msg.optString("element"), callback, msg);
                break;
            case "setLiveMode":
                if (l != null) {
                    l.setLiveMode(msg.optString("mode"), from, msg.optString("extra"), callback, msg);
                }
                break;
            case "playVideo":
                if (screen != null) {
                    screen.onPlayVideo(plugins.get(plugin == null ? PLUGIN_MAIN : plugin), msg.optString("url"),
                            JSONUtils.fromJson(PlayVideoData.class, msg.toString()));
                }
                break;
            case "openMiniCard":
                if (proomActionCallback != null) {
                    proomActionCallback.openMiniCard(JSONUtils.fromJson(AuchorBean.class, msg.toString()));
                }
                break;
            case "scrollEnabled":
                // The page takes the finger: the room switcher stops while it does.
                if (scrollController != null) {
                    scrollController.setScrollEnabled(msg.optBoolean("enabled", true));
                }
                break;
            case "openGift":
                if (proomActionCallback != null) proomActionCallback.openGift();
                break;
            case "getAnchors":
                answer = l == null ? null : rectsJson(l.getAnchors());
                break;
            case "getPluginRect": {
                Rect rect = l != null ? l.getPluginRect() : pluginRect;
                answer = rect == null ? null : rectJson(rect);
                break;
            }
            case "getViewFrames":
                answer = l == null ? null : rectsJson(l.getViewFrames(msg));
                break;
            case "isPluginAllowed":
                answer = new JSONObject(java.util.Collections.singletonMap("allowed",
                        l != null && l.isPluginAllowed()));
                break;
            case "queryInfo":
                answer = l == null ? null : l.queryInfo(msg);
                break;
            case "queryExtend":
                answer = l == null ? null : l.queryExtend(msg);
                break;
            case "getExtendInfo":
                answer = l == null ? null : l.getExtendInfo(msg);
                break;
            case "invokeMethod":
                answer = l == null ? null : l.invokeMethod(msg.optString("method"), msg);
                break;
            default:
                if (l != null) l.onBridgeCall(method, callback, msg);
                return;
        }
        if (answer != null && !TextUtils.isEmpty(callback)) {
            JSONObject result = JSBridgeUtil.buildResult(0, "", answer);
            if (plugin == null) {
                callBackJS(callback, result);
            } else {
                callBackJSWithGroup(plugin, callback, result);
            }
        }
    }

    private static ArrayList<Rect> rects(JSONArray array) {
        ArrayList<Rect> rects = new ArrayList<>();
        if (array == null) {
            return rects;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                int x = o.optInt("x");
                int y = o.optInt("y");
                rects.add(new Rect(x, y, x + o.optInt("width"), y + o.optInt("height")));
            }
        }
        return rects;
    }

    private static JSONObject rectJson(Rect rect) {
        JSONObject o = new JSONObject();
        try {
            o.put("x", rect.left);
            o.put("y", rect.top);
            o.put("width", rect.width());
            o.put("height", rect.height());
        } catch (Exception e) {
            // numbers are finite
        }
        return o;
    }

    private static JSONObject rectsJson(HashMap<String, Rect> rects) {
        JSONObject o = new JSONObject();
        if (rects != null) {
            for (Map.Entry<String, Rect> e : rects.entrySet()) {
                try {
                    o.put(e.getKey(), rectJson(e.getValue()));
                } catch (Exception ex) {
                    // keys are strings
                }
            }
        }
        return o;
    }

    /** What a page posts to {@code window.h5plugin}; handled on the main thread. */
    final class Bridge {
        private final String plugin;

        Bridge(String plugin) {
            this.plugin = plugin;
        }

        @JavascriptInterface
        public void postMessage(String method, String callback, String params) {
            JSONObject json;
            try {
                json = TextUtils.isEmpty(params) ? new JSONObject() : new JSONObject(params);
            } catch (Exception e) {
                json = new JSONObject();
            }
            final JSONObject msg = json;
            runOnMain(() -> receive(plugin, method, callback, msg));
        }
    }
}
