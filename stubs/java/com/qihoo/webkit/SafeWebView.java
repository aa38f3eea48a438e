/*
 * Stand-in for the hardened web view of the outside web-kit SDK (com.qihoo.webkit), which no
 * registry serves. The app places it in layouts and drives it as a plain WebView, so this is
 * android.webkit.WebView with the constructors that layout inflation uses.
 */
package com.qihoo.webkit;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class SafeWebView extends WebView {

    public SafeWebView(Context context) {
        super(context);
    }

    public SafeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SafeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
