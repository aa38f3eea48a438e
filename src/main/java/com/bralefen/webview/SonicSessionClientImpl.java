/*
 * Connects a Sonic session to a WebView and forwards the session's HTTP errors to the owning
 * SonicWebView. When the session hands over page data, the data is stored in dataCache under its
 * base url and the WebView is told to load that url; removeCachedData takes each entry out again.
 * setWebView must be called before any load method, because those use webView without a null
 * check. release destroys the WebView and empties the cache.
 */
package com.bralefen.webview;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tencent.sonic.sdk.SonicSession;
import com.tencent.sonic.sdk.SonicSessionCallback;
import com.tencent.sonic.sdk.SonicSessionClient;

import java.util.HashMap;

class SonicSessionClientImpl extends SonicSessionClient implements SonicSessionCallback {
    // Page data handed over by the session, keyed by its base url
    HashMap<String, String> dataCache = new HashMap<String, String>();
    private WebView webView;
    private SonicWebView sonicWebView;

    SonicSessionClientImpl(SonicWebView sonicWebView) {
        this.sonicWebView = sonicWebView;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    /**
     * Errors during teardown are caught and printed so release never throws.
     */
    public void release() {
        try {
            if (webView != null) {
                webView.clearHistory();
                webView.destroy();
                // Nulling the field makes a second release call skip the WebView steps.
                webView = null;
            }
            if (dataCache != null) {
                dataCache.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bindSession(SonicSession sonicSession) {
        // Detaching from the previously bound session stops it from still calling this client
        // after a rebind.
        if (null != session) {
            session.removeSessionCallback(this);
        }

        super.bindSession(sonicSession);

        sonicSession.addSessionCallback(this);
    }

    /**
     * Returns and deletes in one step, so each cached page is handed out once; an unknown key
     * gives null.
     */
    public String removeCachedData(String key) {
        return dataCache.remove(key);
    }

    @Override
    public void onSessionTemplateChanged(String template) {
    }

    @Override
    public void onSessionLoadLocalCache(String cache) {
    }

    @Override
    public void onSessionUnAvailable() {
    }

    @Override
    public void onSonicSessionStart() {
    }

    @Override
    public void onSonicSessionRefresh() {
    }

    @Override
    public void onSessionFirstLoad(String s) {
    }

    @Override
    public void onSessionHitCache() {
    }

    @Override
    public void onSessionDestroy() {
    }

    @Override
    public void loadDataWithBaseUrl(String baseUrl, String data,
                                    String mimeType, String encoding, String historyUrl) {
        // A repeated base url overwrites the earlier data; mimeType, encoding and historyUrl are
        // not used.
        dataCache.put(baseUrl, data);
        // Only the url is loaded, so the page content has to come back through dataCache.
        webView.loadUrl(baseUrl);
    }

    @Override
    public void onSessionSaveCache(String s, String s1, String s2) {
    }

    @Override
    public void loadDataWithBaseUrlAndHeader(String baseUrl, String data,
                                             String mimeType, String encoding, String historyUrl,
                                             HashMap<String, String> headers) {
        // The headers are dropped; the call behaves exactly like loadDataWithBaseUrl.
        loadDataWithBaseUrl(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public void loadUrl(String s, Bundle bundle) {
        webView.loadUrl(s);
    }

    @Override
    public void onSessionHttpError(int httpCode) {
        // Only status 400 and up is handled, e.g. 404 passes while 304 is ignored.
        if (400 <= httpCode) {
            if (session != null) {
                new StringBuilder().append("HttpError ").append(httpCode).append("  ").append(session.srcUrl);
                Uri parsed = Uri.parse(session.srcUrl);
                if (parsed != null) {
                    String scheme = parsed.getScheme();
                    if (scheme != null) {
                        // Lowercasing lets "HTTPS" match; a url with no scheme skips this check
                        // and is still reported.
                        scheme = scheme.toLowerCase();
                        // Only http(s) requests are reported
                        if (!TextUtils.equals(scheme, "http") && !TextUtils.equals(scheme, "https")) {
                            new StringBuilder().append("HttpError ").append(session.srcUrl)
                                    .append(" not http request ignore.");
                            return;
                        }
                    }
                }
                if (null != sonicWebView) {
                    sonicWebView.onSessionHttpError(httpCode, session.srcUrl);
                }
            }
        }
    }

    @Override
    public void onSessionDataUpdated(String s) {
    }
}
