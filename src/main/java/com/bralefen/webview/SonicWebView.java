package com.bralefen.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bralefen.webview.bridge.IJSBridgeMethod;
import com.bralefen.webview.bridge.IJSCallDefault;
import com.tencent.sonic.sdk.SonicSession;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One H5 page: its Sonic session, the {@link RoundCornerWebView} that shows it and the page's
 * clients. Set it up with the chained setters, then {@link #buildWebView} and {@link #loadUrl}.
 * Events of the web view reach the {@link SonicClient} and {@link SonicWebChromeClient} with this
 * page.
 */
public class SonicWebView {

    /** Page events of the web view; every method has a default, so a client overrides what it needs. */
    public interface SonicClient {
        default void onPageStarted(SonicWebView sonic, WebView view, String url, Bitmap favicon) {
        }

        default void onPageFinished(SonicWebView sonic, WebView view, String url) {
        }

        default void onReceivedError(SonicWebView sonic, WebView view, int errorCode, String description,
                                     String failingUrl) {
        }

        default void onReceivedHttpError(SonicWebView sonic, WebView view, WebResourceRequest request,
                                         WebResourceResponse errorResponse) {
        }

        /** Without an override the page is not loaded over a bad certificate. */
        default void onReceivedSslError(SonicWebView sonic, WebView view, SslErrorHandler handler, SslError error) {
            if (handler != null) {
                handler.cancel();
            }
        }

        /** True: the client took the url and the web view does not load it. */
        default boolean shouldOverrideUrlLoading(SonicWebView sonic, WebView view, String url) {
            return false;
        }

        default WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return null;
        }

        default boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            return false;
        }
    }

    /** Browser-chrome events of the web view (title, dialogs, file choosers, permissions). */
    public interface SonicWebChromeClient {
        default void onReceivedTitle(WebView view, String title) {
        }

        default void onProgressChanged(WebView view, int newProgress) {
        }

        default boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return false;
        }

        default boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return false;
        }

        default boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                                   JsPromptResult result) {
            return false;
        }

        default void onCloseWindow(WebView window) {
        }

        default void onPermissionRequest(PermissionRequest request) {
            if (request != null) {
                request.deny();
            }
        }

        default void onPermissionRequestCanceled(PermissionRequest request) {
        }

        default void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        }

        default boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                          WebChromeClient.FileChooserParams fileChooserParams) {
            return false;
        }

        default void openFileChooser(ValueCallback<Uri> uploadMsg) {
        }

        default void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        }

        default void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        }
    }

    private final String url;
    private final SonicSession session;
    private final SonicSessionClientImpl sessionClient;
    private String userAgent;
    private String defaultTitle;
    private final HashMap<String, IJSBridgeMethod> bridgeMethods = new HashMap<>();
    private IJSCallDefault defaultJSCall;
    private final Map<String, Object> javascriptInterfaces = new LinkedHashMap<>();
    private SonicClient sonicClient;
    private SonicWebChromeClient sonicWebChromeClient;
    private RoundCornerWebView webView;
    private boolean destroyed;

    public SonicWebView(String url, String userAgent) {
        this.url = url;
        this.userAgent = userAgent;
        this.session = new SonicSession(url);
        this.sessionClient = new SonicSessionClientImpl(this);
        session.bindClient(sessionClient);
    }

    public String getUrl() {
        return url;
    }

    public SonicWebView setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        if (webView != null && !TextUtils.isEmpty(userAgent)) {
            webView.getSettings().setUserAgentString(userAgent);
        }
        return this;
    }

    public SonicWebView setJSBridgeMethod(Map<String, IJSBridgeMethod> methods) {
        if (methods != null) {
            bridgeMethods.putAll(methods);
            if (webView != null) {
                webView.setJSBridgeMethods(methods);
            }
        }
        return this;
    }

    public SonicWebView setJSBridgeDefaultJSCall(IJSCallDefault defaultJSCall) {
        this.defaultJSCall = defaultJSCall;
        if (webView != null) {
            webView.setDefaultJSCall(defaultJSCall);
        }
        return this;
    }

    @android.annotation.SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public SonicWebView addJavascriptInterface(Object object, String name) {
        if (object != null && !TextUtils.isEmpty(name)) {
            javascriptInterfaces.put(name, object);
            if (webView != null) {
                webView.addJavascriptInterface(object, name);
            }
        }
        return this;
    }

    /** The title handed to the chrome client when the page has none of its own. */
    public SonicWebView setDefaultTitle(String defaultTitle) {
        this.defaultTitle = defaultTitle;
        return this;
    }

    public SonicWebView setSonicClient(SonicClient client) {
        this.sonicClient = client;
        return this;
    }

    public SonicWebView setSonicWebChromeClient(SonicWebChromeClient client) {
        this.sonicWebChromeClient = client;
        return this;
    }

    /** The web view built by {@link #buildWebView}, or null before. */
    public RoundCornerWebView getWebView() {
        return webView;
    }

    /** Builds the web view once (later calls return the same one) with everything set so far. */
    @android.annotation.SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public RoundCornerWebView buildWebView(Context context) {
        if (webView != null) {
            return webView;
        }
        RoundCornerWebView view = new RoundCornerWebView(context);
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if (!TextUtils.isEmpty(userAgent)) {
            settings.setUserAgentString(userAgent);
        }
        view.setJSBridgeMethods(bridgeMethods);
        view.setDefaultJSCall(defaultJSCall);
        for (Map.Entry<String, Object> e : javascriptInterfaces.entrySet()) {
            view.addJavascriptInterface(e.getValue(), e.getKey());
        }
        view.setWebViewClient(new PageClient());
        view.setWebChromeClient(new ChromeClient());
        webView = view;
        sessionClient.setWebView(view);
        return view;
    }

    /** Loads the session's page, or another url once the session's page was shown. */
    public void loadUrl(String loadUrl) {
        if (destroyed || webView == null || TextUtils.isEmpty(loadUrl)) {
            return;
        }
        if (TextUtils.equals(loadUrl, url) && session.getSessionClient() != null && !session.isDestroyed()
                && webView.getUrl() == null) {
            sessionClient.clientReady();
        } else {
            webView.loadUrl(loadUrl);
        }
    }

    /** Goes one page back; false when the web view has no page to go back to. */
    public boolean goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /** The session saw an HTTP error status for its page; the client hears of it as a load error. */
    void onSessionHttpError(int httpCode, String failingUrl) {
        if (sonicClient != null && webView != null) {
            sonicClient.onReceivedError(this, webView, httpCode, "HttpError " + httpCode, failingUrl);
        }
    }

    public void onDestroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        session.destroy();
        sessionClient.release();
        webView = null;
        sonicClient = null;
        sonicWebChromeClient = null;
    }

    private final class PageClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (sonicClient != null) {
                sonicClient.onPageStarted(SonicWebView.this, view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (sonicClient != null) {
                sonicClient.onPageFinished(SonicWebView.this, view, url);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return sonicClient != null && sonicClient.shouldOverrideUrlLoading(SonicWebView.this, view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only errors of the page itself count; a failed image or script leaves the page shown.
            if (request.isForMainFrame() && sonicClient != null) {
                sonicClient.onReceivedError(SonicWebView.this, view, error.getErrorCode(),
                        String.valueOf(error.getDescription()), request.getUrl().toString());
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            if (sonicClient != null) {
                sonicClient.onReceivedHttpError(SonicWebView.this, view, request, errorResponse);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (sonicClient != null) {
                sonicClient.onReceivedSslError(SonicWebView.this, view, handler, error);
            } else {
                handler.cancel();
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return sonicClient != null ? sonicClient.shouldInterceptRequest(view, request) : null;
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            return sonicClient != null && sonicClient.onRenderProcessGone(view, detail);
        }
    }

    private final class ChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (sonicWebChromeClient == null) {
                return;
            }
            // A page without a title of its own shows its url as the title: the default title
            // stands in for both.
            boolean noTitle = TextUtils.isEmpty(title) || title.startsWith("http://")
                    || title.startsWith("https://") || TextUtils.equals(title, view.getUrl());
            sonicWebChromeClient.onReceivedTitle(view, noTitle && defaultTitle != null ? defaultTitle : title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (sonicWebChromeClient != null) {
                sonicWebChromeClient.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return sonicWebChromeClient != null ? sonicWebChromeClient.onJsAlert(view, url, message, result)
                    : super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return sonicWebChromeClient != null ? sonicWebChromeClient.onJsConfirm(view, url, message, result)
                    : super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                                  JsPromptResult result) {
            return sonicWebChromeClient != null
                    ? sonicWebChromeClient.onJsPrompt(view, url, message, defaultValue, result)
                    : super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onCloseWindow(WebView window) {
            if (sonicWebChromeClient != null) {
                sonicWebChromeClient.onCloseWindow(window);
            }
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            if (sonicWebChromeClient != null) {
                sonicWebChromeClient.onPermissionRequest(request);
            } else {
                request.deny();
            }
        }

        @Override
        public void onPermissionRequestCanceled(PermissionRequest request) {
            if (sonicWebChromeClient != null) {
                sonicWebChromeClient.onPermissionRequestCanceled(request);
            }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            if (sonicWebChromeClient != null) {
                sonicWebChromeClient.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            return sonicWebChromeClient != null
                    && sonicWebChromeClient.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            return false;
        }
    }
}
