package com.bralefen.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.bralefen.h5plugin.RoundCornerHJWebView;
import com.bralefen.webview.bridge.IJSCallback;

import org.json.JSONObject;

/**
 * Web view of the app's H5 screens: answers page calls ({@link #callbackJS}) and hides its own
 * error page when a load fails, so that the screen's error view shows instead; a reload shows the
 * page again.
 */
public class CommonWebView extends RoundCornerHJWebView implements IJSCallback {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CommonWebView(Context context) {
        this(context, null);
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void callbackJS(String callbackId, JSONObject result) {
        if (TextUtils.isEmpty(callbackId)) {
            return;
        }
        final String script = callbackId + "(" + (result == null ? "null" : result.toString()) + ")";
        runOnMain(() -> evaluateJavascript(script, null));
    }

    /** The current load failed: stop it and hide the web view's own error page. */
    public void onReceivedError() {
        stopLoading();
        setVisibility(View.INVISIBLE);
    }

    @Override
    public void reload() {
        setVisibility(View.VISIBLE);
        super.reload();
    }

    protected void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }
}
