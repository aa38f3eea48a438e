package com.bralefen.webview.bridge;

/** A page's JS bridge that native methods register into under the names the page calls. */
public interface JSBridge {
    void registerMethod(String name, IJSBridgeMethod method);
}
