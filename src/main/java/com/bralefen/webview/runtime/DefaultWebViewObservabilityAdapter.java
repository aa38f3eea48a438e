/*
 * Builds WebViewClient and WebChromeClient instances that pass platform callbacks on to optional
 * delegates and otherwise keep the base-class behaviour. Each callback checks its delegate for
 * null, since either factory may receive null; with a null delegate the clients act like the plain
 * base classes. The order of the delegate and base calls differs from callback to callback. Some
 * notify the delegate before the base and some after it, some wrap the base call on both sides,
 * and some let the delegate's answer replace the base result. WebViewRuntime keeps an instance of
 * this class as its fallback adapter when no other adapter is configured.
 */
package com.bralefen.webview.runtime;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Package-private, so code outside this package reaches it only through the adapter interface, for
 * example through WebViewRuntime.observabilityAdapter().
 */
class DefaultWebViewObservabilityAdapter implements WebViewObservabilityAdapter {

    @Override
    public void onLoadUrl(WebView webView, String url) {
    }

    @Override
    public WebChromeClient createWebChromeClient(final WebChromeClientDelegate chromeDelegate) {
        // The anonymous client captures chromeDelegate when it is created, so the delegate is
        // fixed for the client's whole life and cannot be swapped later.
        return new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The delegate sees the title before the base implementation runs.
                if (chromeDelegate != null) {
                    chromeDelegate.onReceivedTitle(view, title);
                }
                super.onReceivedTitle(view, title);
            }

            // No @Override here: the public WebChromeClient does not declare these three overloads.
            // They are reached only if the WebView calls them by signature.
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                if (chromeDelegate != null) {
                    chromeDelegate.openFileChooser(valueCallback, acceptType, capture);
                }
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                if (chromeDelegate != null) {
                    chromeDelegate.openFileChooser(valueCallback, acceptType);
                }
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                if (chromeDelegate != null) {
                    chromeDelegate.openFileChooser(valueCallback);
                }
            }

            // When a delegate exists, its return value is final and the base is skipped, so a
            // delegate that returns true takes on answering filePathCallback. Without a delegate,
            // the base result is returned.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                if (chromeDelegate != null) {
                    return chromeDelegate.onShowFileChooser(webView, filePathCallback, fileChooserParams);
                }
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }

            // As with the file chooser, the delegate's boolean replaces the base answer, and the
            // base runs only when there is no delegate.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                if (chromeDelegate != null) {
                    return chromeDelegate.onJsAlert(view, url, message, result);
                }
                return super.onJsAlert(view, url, message, result);
            }

            // Same rule as onJsAlert: the delegate's result wins, and handling of the
            // JsPromptResult is left entirely to it.
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                if (chromeDelegate != null) {
                    return chromeDelegate.onJsPrompt(view, url, message, defaultValue, result);
                }
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            // The delegate is only notified, and its void method cannot change the outcome, so the
            // value returned to the WebView always comes from the base.
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if (chromeDelegate != null) {
                    chromeDelegate.onConsoleMessage(consoleMessage);
                }
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onCloseWindow(WebView window) {
                if (chromeDelegate != null) {
                    chromeDelegate.onCloseWindow(window);
                }
                super.onCloseWindow(window);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }


            // Unlike onPermissionRequest, both the delegate and the base run here, delegate first,
            // and each receives the same callback.
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                if (chromeDelegate != null) {
                    chromeDelegate.onGeolocationPermissionsShowPrompt(origin, callback);
                }
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // With a delegate, it alone decides the request. The base, which denies it, runs
                // only when there is no delegate.
                if (chromeDelegate != null) {
                    chromeDelegate.onPermissionRequest(request);
                } else {
                    super.onPermissionRequest(request);
                }
            }

            // This runs in the reverse order from most chrome callbacks here: the base first, then
            // the delegate.
            @Override
            public void onPermissionRequestCanceled(PermissionRequest request) {
                super.onPermissionRequestCanceled(request);
                if (chromeDelegate != null) {
                    chromeDelegate.onPermissionRequestCanceled(request);
                }
            }
        };
    }

    @Override
    public WebViewClient createWebViewClient(final WebViewClientDelegate clientDelegate) {
        // Uses the same null-tolerant forwarding as the chrome client, with the delegate captured
        // when the client is created.
        return new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // For both page start and page finish, the base runs before the delegate.
                super.onPageFinished(view, url);
                if (clientDelegate != null) {
                    clientDelegate.onPageFinished(view, url);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (clientDelegate != null) {
                    clientDelegate.onPageStarted(view, url, favicon);
                }
            }

            // Only the delegate receives this callback; the base method is not called on either
            // path.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (clientDelegate != null) {
                    clientDelegate.onReceivedError(view, errorCode, description, failingUrl);
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // The delegate gets two hooks, one before and one after the base call, with the
                // same request and response, so it can act on either side of the base handling.
                if (clientDelegate != null) {
                    clientDelegate.onReceivedHttpErrorBeforeSuper(view, request, errorResponse);
                }
                super.onReceivedHttpError(view, request, errorResponse);
                if (clientDelegate != null) {
                    clientDelegate.onReceivedHttpErrorAfterSuper(view, request, errorResponse);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Uses the same before/after wrapping as the HTTP error callback; both hooks
                // receive the same handler that the base receives.
                if (clientDelegate != null) {
                    clientDelegate.onReceivedSslErrorBeforeSuper(view, handler, error);
                }
                super.onReceivedSslError(view, handler, error);
                if (clientDelegate != null) {
                    clientDelegate.onReceivedSslErrorAfterSuper(view, handler, error);
                }
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // The delegate is only notified; the boolean returned to the WebView is the base
                // result, whatever the delegate does.
                if (clientDelegate != null) {
                    clientDelegate.onRenderProcessGone(view, detail);
                }
                return super.onRenderProcessGone(view, detail);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // A non-null response from the delegate is served as is. A null response, or no
                // delegate at all, falls through to the base.
                if (clientDelegate != null) {
                    WebResourceResponse response = clientDelegate.shouldInterceptRequest(view, url);
                    if (response != null) {
                        return response;
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // This overload takes the request object and follows the same null fall-through
                // rule as the URL overload.
                if (clientDelegate != null) {
                    WebResourceResponse response = clientDelegate.shouldInterceptRequest(view, request);
                    if (response != null) {
                        return response;
                    }
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Short-circuit: if the delegate returns true, this returns true without calling
                // the base. If the delegate returns false, or there is no delegate, the base
                // decides.
                if (clientDelegate != null && clientDelegate.shouldOverrideUrlLoading(view, url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
    }
}
