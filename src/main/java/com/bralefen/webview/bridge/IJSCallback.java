package com.bralefen.webview.bridge;

import org.json.JSONObject;

/**
 * Hands an answer back to a web page: calls the page's function named {@code callbackId} with
 * {@code result}.
 */
public interface IJSCallback {
    void callbackJS(String callbackId, JSONObject result);
}
