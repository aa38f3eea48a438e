package com.bralefen.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.network.HttpUtils;

/** View helpers: padding and margins, a feed's title, and the settings every in-app WebView gets. */
public class ViewUtils {

    public static void setPadding(View view, int left, int top, int right, int bottom) {
        if (view != null) {
            view.setPadding(left, top, right, bottom);
        }
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        ViewUtilsLite.setMargins(view, left, top, right, bottom);
    }

    /** Removes the view from its parent, if it has one. */
    public static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** Shows the feed's title, or its short title when it has none. */
    public static void setTitle(TextView view, BaseFocusFeed feed) {
        if (view == null || feed == null) {
            return;
        }
        view.setText(TextUtils.isEmpty(feed.title) ? feed.short_title : feed.title);
    }

    /** JavaScript, DOM storage, the app's user agent and a transparent background. */
    @SuppressLint("SetJavaScriptEnabled")
    public static void setupWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        String agent = HttpUtils.getUserAgent();
        if (!TextUtils.isEmpty(agent)) {
            settings.setUserAgentString(settings.getUserAgentString() + " " + agent);
        }
        webView.setBackgroundColor(0);
    }

    public static void configureWebView(WebView webView) {
        setupWebView(webView);
    }
}
