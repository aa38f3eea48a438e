package com.bralefen.views;

import android.content.Context;
import android.util.AttributeSet;

import com.bralefen.h5plugin.HJWebView;

/**
 * The web view that shows the room's plugin page (H5PluginManager creates it).
 */
public class H5PluginWebView extends HJWebView {

    public H5PluginWebView(Context context) {
        super(context);
    }

    public H5PluginWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
