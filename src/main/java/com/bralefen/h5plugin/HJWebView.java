package com.bralefen.h5plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The app's web view for plugin pages: scripts and DOM storage on, transparent behind the page.
 */
public class HJWebView extends WebView {

    public HJWebView(Context context) {
        this(context, null);
    }

    public HJWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HJWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setBackgroundColor(0);
    }
}
