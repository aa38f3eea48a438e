/*
 * Creates the WebView and chrome clients around optional delegates, and is notified when a URL is
 * loaded into a WebView.
 */
package com.bralefen.webview.runtime;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public interface WebViewObservabilityAdapter {
    void onLoadUrl(WebView webView, String url);
    WebViewClient createWebViewClient(WebViewClientDelegate clientDelegate);
    WebChromeClient createWebChromeClient(WebChromeClientDelegate clientDelegate);
}
