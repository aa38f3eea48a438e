/*
 * Receives error messages, each one labelled with a tag string.
 */
package com.bralefen.webview.runtime;

public interface WebViewLogger {
    void error(String tag, String message);
}
