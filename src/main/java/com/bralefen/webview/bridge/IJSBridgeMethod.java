package com.bralefen.webview.bridge;

import org.json.JSONObject;

/**
 * A native method that a web page calls through the JS bridge: {@code method} is the name the page
 * called, {@code callback} the name of the page's function that takes the answer (may be empty),
 * {@code params} the call's arguments.
 */
public interface IJSBridgeMethod {
    void onCall(String method, String callback, JSONObject params);
}
