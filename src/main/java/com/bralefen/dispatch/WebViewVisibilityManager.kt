// Written for the build: the first commit lacks it. A web page registers a callback
// (registerVisibilityChangeCallback); each time its screen is shown or hidden the page hears
// {"visibility": "visible"|"hidden"} through that callback.
package com.bralefen.dispatch

import com.bralefen.webview.CommonWebView
import org.json.JSONObject

class WebViewVisibilityManager(private val webView: CommonWebView?) {
    private val callbacks = LinkedHashSet<String>()

    fun registerCallback(callbackId: String?) {
        if (!callbackId.isNullOrEmpty()) callbacks.add(callbackId)
    }

    fun notifyVisibility(visibility: String) {
        val result = JSONObject().put("visibility", visibility)
        callbacks.forEach { webView?.callbackJS(it, result) }
    }
}
