package com.bralefen.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.bralefen.dispatch.H5RegisterCallbackManager;
import com.bralefen.webview.bridge.IJSBridgeMethod;
import com.bralefen.webview.bridge.IJSCallDefault;
import com.bralefen.webview.bridge.IJSCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An H5 page opens through its Sonic session, and the page's bridge calls and answers reach their ends. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SonicWebViewTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void pageOpensInItsWebViewWithTheUserAgent() {
        String url = "http://localhost:18080/h5/page.html";
        SonicWebView sonic = SonicHelper.getInstance(context).setUserAgent("bralefen-test").buildSonic(url);
        RoundCornerWebView webView = sonic.buildWebView(context);
        sonic.loadUrl(url);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertEquals("bralefen-test", webView.getSettings().getUserAgentString());
        assertNull(SonicHelper.getInstance(context).buildSonic(""));
    }

    @Test
    public void bridgeCallGoesToItsMethodElseToTheDefaultHandler() {
        List<String> calls = new ArrayList<>();
        HashMap<String, IJSBridgeMethod> methods = new HashMap<>();
        methods.put("callShare", (method, callback, params) -> calls.add("method:" + method));
        SonicWebView sonic = SonicHelper.getInstance(context).buildSonic("http://localhost:18080/h5/");
        sonic.setJSBridgeMethod(methods).setJSBridgeDefaultJSCall(new IJSCallDefault() {
            @Override
            public void setIJSCallback(IJSCallback jsCallback) {
            }

            @Override
            public void invoke(String methodName, String callbackId, JSONObject params) {
                calls.add("default:" + methodName);
            }
        });
        RoundCornerWebView webView = sonic.buildWebView(context);
        webView.dispatchCall("callShare", "cb", new JSONObject());
        webView.dispatchCall("getScreenSize", "cb", new JSONObject());
        assertEquals("[method:callShare, default:getScreenSize]", calls.toString());
    }

    @Test
    public void registeredPageCallbackIsCalledWithTheResult() throws Exception {
        CommonWebView webView = new CommonWebView(context);
        H5RegisterCallbackManager manager = new H5RegisterCallbackManager(webView);
        manager.registerCallbacks("registerCallback", null,
                new JSONObject("{\"list\":[{\"method\":\"onPay\",\"callback\":\"payDone\"}]}"));
        manager.invokeCallback("onPay", new JSONObject("{\"ok\":1}"));
        assertEquals("payDone({\"ok\":1})", shadowOf(webView).getLastEvaluatedJavascript());
    }
}
