/*
 * Runs a task after an optional delay given in milliseconds.
 */
package com.bralefen.webview.runtime;

public interface WebViewTaskScheduler {
    void postIo(Runnable runnable, long delayMills);
}
