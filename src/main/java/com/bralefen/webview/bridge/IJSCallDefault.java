package com.bralefen.webview.bridge;

import org.json.JSONObject;

/**
 * Handles the bridge calls of a page that no registered {@link IJSBridgeMethod} takes; answers go
 * back through the {@link IJSCallback} set here.
 */
public interface IJSCallDefault {
    void setIJSCallback(IJSCallback jsCallback);

    void invoke(String methodName, String callbackId, JSONObject params);
}
