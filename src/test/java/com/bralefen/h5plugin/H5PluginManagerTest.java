package com.bralefen.h5plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.prinono.zego.bean.RoomH5Bean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class H5PluginManagerTest {

    private final List<String> calls = new ArrayList<>();
    private H5PluginManager manager;
    private LinearLayout pluginLayout;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        pluginLayout = new LinearLayout(activity);
        // Records every call the manager makes on the room's listener; getAnchors answers one rect.
        H5PluginListener listener = (H5PluginListener) Proxy.newProxyInstance(
                H5PluginListener.class.getClassLoader(), new Class<?>[]{H5PluginListener.class},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    if (method.getName().equals("getAnchors")) {
                        HashMap<String, Rect> map = new HashMap<>();
                        map.put("btnPlay", new Rect(10, 20, 40, 60));
                        return map;
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                });
        manager = new H5PluginManager(activity, true);
        manager.init(false, new FrameLayout(activity), pluginLayout, listener);
    }

    /** A loaded page is kept as a plugin in the layout; a room bean without page and release remove them. */
    @Test
    public void pluginsAreKeptUntilRemoved() {
        assertFalse(manager.existH5Plugin());
        manager.loadUrl("https://h5.example.org/play?id=1");
        manager.loadRoomH5(null, false);
        assertTrue(manager.existH5Plugin());
        assertTrue(manager.isSameUrl("https://h5.example.org/play?id=1"));
        assertEquals(1, pluginLayout.getChildCount());
        assertTrue(calls.contains("onWebViewCreated"));

        manager.release();
        assertFalse(manager.existH5Plugin());
        assertEquals(0, pluginLayout.getChildCount());
        assertFalse(manager.isSameUrl("https://h5.example.org/play?id=1"));
    }

    /** The room page is its own plugin: opened by a bean with a page, removed by one without. */
    @Test
    public void roomPageComesAndGoesWithItsBean() throws Exception {
        RoomH5Bean bean = com.engine.utils.JSONUtils.fromJson(RoomH5Bean.class,
                "{\"iswan\":1,\"default_url\":\"https://h5.example.org/room\"}");
        manager.loadRoomH5(bean, true);
        assertTrue(manager.existH5Plugin());
        manager.loadRoomH5(new RoomH5Bean(), false);
        assertFalse(manager.existH5Plugin());
    }

    /** A page's playVideo message hands the screen the page's web view and the url of the video it asks for. */
    @Test
    public void playVideoHandsTheScreenThePagesUrl() throws Exception {
        List<Object[]> played = new ArrayList<>();
        manager.setH5Listener(new H5Listener() {
            @Override
            public void onPlayVideo(WebView webView, String url, com.bralefen.h5plugin.bean.PlayVideoData data) {
                played.add(new Object[]{webView, url, data});
            }
        });
        manager.loadUrl("https://h5.example.org/play");
        WebView webView = (WebView) pluginLayout.getChildAt(0);
        Object bridge = Shadows.shadowOf(webView).getJavascriptInterface(H5PluginManager.BRIDGE);
        bridge.getClass().getMethod("postMessage", String.class, String.class, String.class)
                .invoke(bridge, "playVideo", "cb1", "{\"url\":\"https://cdn.example.org/a.mp4\"}");
        ShadowLooper.idleMainLooper();

        assertEquals(1, played.size());
        assertEquals(webView, played.get(0)[0]);
        assertEquals("https://cdn.example.org/a.mp4", played.get(0)[1]);
        assertNotNull(played.get(0)[2]);
    }

    /** What a page posts reaches the listener; a question is answered through the page's callback. */
    @Test
    public void pageMessagesNotifyTheRoomAndQuestionsAreAnswered() throws Exception {
        manager.loadUrl("https://h5.example.org/play");
        WebView webView = (WebView) pluginLayout.getChildAt(0);
        Object bridge = Shadows.shadowOf(webView).getJavascriptInterface(H5PluginManager.BRIDGE);
        assertNotNull(bridge);
        bridge.getClass().getMethod("postMessage", String.class, String.class, String.class)
                .invoke(bridge, "pluginClose", "", "{}");
        bridge.getClass().getMethod("postMessage", String.class, String.class, String.class)
                .invoke(bridge, "getAnchors", "cb7", "{}");
        ShadowLooper.idleMainLooper();

        assertTrue(calls.contains("onPluginClose"));
        String script = Shadows.shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("cb7("));
        JSONObject answer = new JSONObject(script.substring(4, script.length() - 1));
        assertEquals(0, answer.getInt("errno"));
        assertEquals(30, answer.getJSONObject("data").getJSONObject("btnPlay").getInt("width"));
    }
}
