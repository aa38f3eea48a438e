/*
 * Declares the client-side callbacks that the default adapter forwards from its WebViewClient. The
 * paired BeforeSuper and AfterSuper methods receive the same arguments on either side of the base
 * call. shouldInterceptRequest and shouldOverrideUrlLoading let the delegate take over from the
 * base result.
 */
package com.bralefen.webview.runtime;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public interface WebViewClientDelegate {
    void onPageFinished(WebView view, String url);
    void onPageStarted(WebView view, String url, Bitmap favicon);
    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
    void onReceivedHttpErrorBeforeSuper(WebView view, WebResourceRequest request, WebResourceResponse errorResponse);
    void onReceivedHttpErrorAfterSuper(WebView view, WebResourceRequest request, WebResourceResponse errorResponse);
    void onReceivedSslErrorBeforeSuper(WebView view, SslErrorHandler handler, SslError error);
    void onReceivedSslErrorAfterSuper(WebView view, SslErrorHandler handler, SslError error);
    void onRenderProcessGone(WebView view, RenderProcessGoneDetail detail);
    /**
     * Returning null means no interception, and the adapter then asks the base.
     */
    WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request);
    WebResourceResponse shouldInterceptRequest(WebView view, String url);
    boolean shouldOverrideUrlLoading(WebView view, String url);
}
