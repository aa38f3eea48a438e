package com.bralefen.webview;

import android.content.Context;
import android.text.TextUtils;

/**
 * Builds the {@link SonicWebView} of an H5 page. The user agent set here goes to every page built
 * afterwards.
 */
public class SonicHelper {
    private static volatile SonicHelper instance;

    private final Context context;
    private String userAgent;

    private SonicHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static SonicHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (SonicHelper.class) {
                if (instance == null) {
                    instance = new SonicHelper(context);
                }
            }
        }
        return instance;
    }

    public SonicHelper setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    /** A page for url; null for an empty url, which has nothing to load. */
    public SonicWebView buildSonic(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return new SonicWebView(url, userAgent);
    }
}
