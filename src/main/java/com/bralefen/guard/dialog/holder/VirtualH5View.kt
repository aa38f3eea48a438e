package com.bralefen.guard.dialog.holder

import android.content.Context
import android.webkit.JavascriptInterface
import com.bralefen.guard.model.H5RouteBean
import com.bralefen.h5plugin.HJWebView
import com.bralefen.staggeredfeed.sub.h5.H5RouteListener
import org.json.JSONObject

/**
 * An H5 page of the guard hall. The page asks to go elsewhere through the "virtualHall" bridge's
 * route(json) and names the function that takes the host's answers through onResult(name);
 * responseH5 hands the answer to that function.
 */
class VirtualH5View(context: Context) : HJWebView(context) {

    private var routeListener: H5RouteListener? = null
    private var resultCallback: String? = null

    init {
        addJavascriptInterface(this, "virtualHall")
    }

    fun setH5RouteListener(listener: H5RouteListener?) {
        routeListener = listener
    }

    @JavascriptInterface
    fun route(json: String?) {
        val obj = json?.let { runCatching { JSONObject(it) }.getOrNull() } ?: return
        val bean = H5RouteBean().apply {
            page = obj.optString("page", null)
            params = obj.optJSONObject("params")
            actionType = obj.optString("actionType", null)
            subTabType = obj.optString("subTabType", null)
            userId = obj.optString("userId", null)
        }
        post { routeListener?.onRoute(bean) }
    }

    @JavascriptInterface
    fun onResult(callback: String?) {
        resultCallback = callback
    }

    fun responseH5(result: JSONObject?) {
        val callback = resultCallback ?: return
        evaluateJavascript("$callback(${result ?: "null"})", null)
    }
}
