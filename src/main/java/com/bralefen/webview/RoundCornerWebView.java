package com.bralefen.webview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.bralefen.webview.bridge.IJSBridgeMethod;
import com.bralefen.webview.bridge.IJSCallDefault;
import com.bralefen.webview.bridge.JSBridge;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The web view that {@link SonicWebView} builds for an H5 page, with the page's JS bridge: a page posts
 * {@code window.HJBridge.postMessage(method, callback, paramsJson)}; the call goes to the
 * {@link IJSBridgeMethod} registered under that method name, else to the default handler, and the
 * answer comes back as a call of the page's function {@code callback(result)}.
 */
public class RoundCornerWebView extends CommonWebView implements JSBridge {
    /** Name of the bridge object the pages post to. */
    public static final String BRIDGE_NAME = "HJBridge";

    private final Map<String, IJSBridgeMethod> bridgeMethods = new HashMap<>();
    private IJSCallDefault defaultJSCall;

    public RoundCornerWebView(Context context) {
        this(context, null);
    }

    public RoundCornerWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addJavascriptInterface(new Bridge(), BRIDGE_NAME);
    }

    /** Registers the page's native methods; a later map adds to and overrides earlier ones. */
    public void setJSBridgeMethods(Map<String, IJSBridgeMethod> methods) {
        if (methods != null) {
            bridgeMethods.putAll(methods);
        }
    }

    /** Registers one native method; it replaces one registered before under the same name. */
    @Override
    public void registerMethod(String name, IJSBridgeMethod method) {
        if (!TextUtils.isEmpty(name) && method != null) {
            bridgeMethods.put(name, method);
        }
    }

    public void setDefaultJSCall(IJSCallDefault defaultJSCall) {
        this.defaultJSCall = defaultJSCall;
        if (defaultJSCall != null) {
            defaultJSCall.setIJSCallback(this);
        }
    }

    /** Runs one bridge call on the main thread: a registered method first, else the default one. */
    public void dispatchCall(String method, String callback, JSONObject params) {
        if (TextUtils.isEmpty(method)) {
            return;
        }
        IJSBridgeMethod bridgeMethod = bridgeMethods.get(method);
        if (bridgeMethod != null) {
            bridgeMethod.onCall(method, callback, params);
        } else if (defaultJSCall != null) {
            defaultJSCall.invoke(method, callback, params);
        }
    }

    /** What a page posts to {@code window.HJBridge}. */
    final class Bridge {
        @JavascriptInterface
        public void postMessage(String method, String callback, String params) {
            JSONObject json;
            try {
                json = TextUtils.isEmpty(params) ? new JSONObject() : new JSONObject(params);
            } catch (Exception e) {
                json = new JSONObject();
            }
            final JSONObject msg = json;
            runOnMain(() -> dispatchCall(method, callback, msg));
        }
    }
}
