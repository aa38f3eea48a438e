/*
 * Applies the third-party cookie setting to a given web view when a submitted job completes, and
 * does nothing if either value is null.
 */
package com.bralefen.knight.fragment

import android.webkit.CookieManager

import com.bralefen.utils.JobWorker
import com.bralefen.webview.RoundCornerWebView

class CookieSyncTask(private val view: RoundCornerWebView?, private val cross: Boolean?) : JobWorker.Task<Any?>() {
    override fun onComplete(data: Any?) {
        if (view != null && cross != null) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(view, cross)
        }
    }
}
