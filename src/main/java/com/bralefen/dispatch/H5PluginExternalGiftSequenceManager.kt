package com.bralefen.dispatch

import com.bralefen.webview.bridge.IJSCallback
import org.json.JSONObject
import java.lang.ref.WeakReference

/** Hands the external gift bar's results to the H5 plugin page that subscribed to them. */
class H5PluginExternalGiftSequenceManager private constructor() {

    private var webView: WeakReference<IJSCallback>? = null
    private var callbackName: String? = null

    fun subscribe(webView: IJSCallback?, callback: String?) {
        this.webView = WeakReference(webView)
        callbackName = callback
    }

    fun dispatch(result: JSONObject?) {
        val name = callbackName ?: return
        webView?.get()?.callbackJS(name, result)
    }

    companion object {
        private val instance = H5PluginExternalGiftSequenceManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
