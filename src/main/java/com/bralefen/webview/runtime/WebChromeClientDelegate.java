/*
 * Declares the chrome-side callbacks that the default adapter forwards from its WebChromeClient,
 * one method for each forwarded event. Where a delegate is present, the methods that return
 * boolean decide the outcome outright. The void methods are notifications that the adapter pairs
 * with the base behaviour.
 */
package com.bralefen.webview.runtime;

import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public interface WebChromeClientDelegate {
    void onReceivedTitle(WebView view, String title);
    void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture);
    void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType);
    void openFileChooser(ValueCallback<Uri> valueCallback);
    boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);
    boolean onJsAlert(WebView view, String url, String message, JsResult result);
    boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result);
    void onConsoleMessage(ConsoleMessage consoleMessage);
    void onCloseWindow(WebView window);
    void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback);
    /**
     * When a delegate is installed, its implementation is the only code that answers the request,
     * because the adapter does not also call the base.
     */
    void onPermissionRequest(PermissionRequest request);
    void onPermissionRequestCanceled(PermissionRequest request);
}
