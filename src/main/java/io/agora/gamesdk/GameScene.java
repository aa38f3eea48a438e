/*
 * Hosts a web game in a WebView and passes messages between the host app, the page and the
 * backend. A scene either wraps a WebView the caller supplies or builds its own on the main thread
 * and adds it to a ViewGroup. In both cases it registers the JS bridge object and calls
 * updateConfig, which asks the repository for a join URL and loads it when the request succeeds.
 * postOperateToGame pushes commands into the page through evaluateJavascript, and
 * postOperateToServer forwards named requests to the repository. destroy removes the bridge on the
 * main thread and also tears the WebView down when the scene created it.
 */
package io.agora.gamesdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.agora.gamesdk.datasource.GameRepo;
import io.agora.gamesdk.datasource.IGameCallback;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.logging.Level;

class GameScene {

    @NonNull
    final private GameRepo mRepo;
    @NonNull
    private final GameOptions mConfig;
    @NonNull
    private SoftReference<WebView> mWebView = new SoftReference<>(null);
    /**
     * This one bridge instance is registered under the same name by both constructors, and
     * doDestroy removes it by that name.
     */
    @NonNull
    private final GameJsBridgeImpl mJsBridge = new GameJsBridgeImpl();
    /**
     * True only when this scene created the WebView. In that case doDestroy also removes it from
     * its parent and destroys it; a caller-supplied WebView stays in its layout.
     */
    private final boolean webGeneratedBySDK;

    public GameScene(@NonNull GameOptions config, @NonNull GameRepo repository, @NonNull WebView webView) {
        mRepo = repository;
        mConfig = config;
        webGeneratedBySDK = false;
        mWebView = new SoftReference<>(webView);
        // The bridge is registered before updateConfig starts the request. WebView only exposes
        // interfaces to pages loaded after registration, so the interface is in place when the
        // join URL loads.
        webView.addJavascriptInterface(mJsBridge, "agoraJSBridge");

        updateConfig();
    }

    public GameScene(@NonNull GameOptions config, @NonNull GameRepo repository, @NonNull ViewGroup viewGroup) {
        mRepo = repository;
        mConfig = config;
        webGeneratedBySDK = true;

        // The WebView must be created and attached on the main thread. For other threads the work
        // is posted to the front of the main queue, so mWebView stays empty and getWebView returns
        // null until that task runs.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mWebView = new SoftReference<>(generateWebView(viewGroup.getContext()));
            final WebView webView = mWebView.get();
            if (null != webView) {
                viewGroup.addView(webView);
            }

            updateConfig();
        } else {
            new Handler(Looper.getMainLooper()).postAtFrontOfQueue(() -> {
                mWebView = new SoftReference<>(generateWebView(viewGroup.getContext()));
                final WebView webView = mWebView.get();
                if (null != webView) {
                    viewGroup.addView(webView);
                }

                updateConfig();
            });
        }
    }

    /**
     * Runs on the main thread through destroy. The reference is cleared in every case, so
     * getWebView returns null afterwards and postOperateToGame returns -3.
     */
    private synchronized void doDestroy() {
        GameEngine.log(Level.INFO, "mWebView doDestroy start");
        WebView webView = mWebView.get();
        if (null != webView) {
            webView.removeJavascriptInterface("agoraJSBridge");
            if (webGeneratedBySDK) {
                ViewParent viewParent = webView.getParent();
                // Only an SDK-created view is detached and destroyed. A WebView the caller
                // supplied only loses the bridge and stays usable in its layout.
                if (null != viewParent && viewParent instanceof ViewGroup) {
                    ((ViewGroup) viewParent).removeView(webView);

                    GameEngine.log(Level.INFO, "mWebView doDestroy finish");
                }
                webView.destroy();
            } else {
                GameEngine.log(Level.INFO, "mWebView doDestroy finish");
            }
        }

        mWebView.clear();
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @NonNull
    private WebView generateWebView(@NonNull Context context) {
        GameEngine.log(Level.INFO, "generateWebView");
        WebView webView = new WebView(context);
        webView.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        );

        // A transparent background lets the host layout show through wherever the page draws
        // nothing.
        webView.setBackgroundColor(Color.TRANSPARENT);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The page runs JavaScript but gets no access to local files, including from file URLs.
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        // An empty WebViewClient keeps navigation inside this WebView instead of handing links to
        // an external browser.
        webView.setWebViewClient(new WebViewClient() {});

        webView.addJavascriptInterface(mJsBridge, "agoraJSBridge");
        return webView;
    }

    public void destroy() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            doDestroy();
        } else {
            // Off the main thread the teardown is only posted, so the WebView can still receive
            // calls for a short time after destroy returns.
            new Handler(Looper.getMainLooper()).post(this::doDestroy);
        }
    }

    @Nullable
    public WebView getWebView() {
        return mWebView.get();
    }

    /**
     * Returns 0 once the script is handed to the WebView, which does not mean the page handled it,
     * and -3 when no WebView is held. For example, cmd "go" and args "it's" produce
     * notifyMessage('go','it\'s').
     */
    public int postOperateToGame(int token, String cmd, String args) {
        WebView webView = mWebView.get();
        if (null != webView) {
            GameEngine.log("postOperateToGame - -> args" + args);
            webView.evaluateJavascript("javascript:notifyMessage('" + escapeJsString(cmd) + "','"
                    + escapeJsString(args) + "')", null);

            return 0;
        }

        return -3;
    }

    // Escapes a value so it stays inside a single-quoted JavaScript string literal.
    private static String escapeJsString(String value) {
        // A null value becomes the four letters null, which land inside the quotes, so the page
        // receives the string "null" rather than JavaScript null.
        if (value == null) {
            return "null";
        }
        // Backslashes are doubled first. Doing this after the quote step would double the
        // backslashes just added for quotes and reopen the literal.
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    /**
     * Matches option exactly, so option must be non-null. Known names return the repository's code
     * (0 when queued, -2 when building the request threw); any other name returns -4 without a
     * request.
     */
    public int postOperateToServer(int token, String option, String args) {
        if (option.equals("GET_GAME_LIST")) {
            return mRepo.getGameList(token, args);
        } else if (option.equals("SEND_GIFT")) {
            return mRepo.sendGift(mConfig, token, args);
        }
        return -4;
    }

    /**
     * Results arrive asynchronously. On success the log level is appended with '&' as an extra
     * query parameter on whatever URL the server returned.
     */
    void updateConfig() {
        mRepo.getJoinUrl(mConfig, new IGameCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> response) {
                try {
                    GameEngine.log("updateConfig -> onSuccess");
                    // A joinUrl that is not a String throws ClassCastException, which the catch
                    // below logs instead of letting it escape the callback.
                    String joinUrl = (String) response.get("joinUrl");
                    joinUrl += "&log_level=" + GameEngine.getGameLogLevel();

                    WebView webView = mWebView.get();
                    if (null != webView) {
                        webView.loadUrl(joinUrl);
                    }
                    GameEngine.log("updateConfig -> onSuccess -> loadUrl" + joinUrl);
                } catch (Exception e) {
                    GameEngine.log(Level.SEVERE, e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage());
                }
            }

            @Override
            public void onFailure(GameException exception) {
                // A failed join is reported to the host as a GAME_STATE message carrying the error
                // response as JSON; nothing is loaded in that case.
                String errorMessage = mRepo.globalGson.toJson(exception.getResponse());
                GameEngine.safeOnMessage("GAME_STATE", errorMessage);

                GameEngine.log(Level.SEVERE, "loadGame error," + errorMessage);
            }
        });
    }
}
