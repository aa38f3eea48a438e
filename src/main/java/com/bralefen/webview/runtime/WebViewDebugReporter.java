/*
 * Receives a JavaScript snippet together with the error raised while parsing it.
 */
package com.bralefen.webview.runtime;

public interface WebViewDebugReporter {
    void reportJsParseError(String js, Throwable throwable);
}
