/*
 * Records JavaScript callbacks that an H5 page registers through the "registerCallback" method,
 * keyed by method name and kept in insertion order. Native code later calls invokeCallback with a
 * method name, and the stored callback is run on the CommonWebView with the given result. The
 * optional listener is told about every list entry as it is parsed. After release drops the web
 * view, invokeCallback only logs that the method does not exist.
 */
package com.bralefen.dispatch

import android.text.TextUtils

import com.engine.logfile.LogManager
import com.bralefen.h5plugin.bean.JSBridgeBean
import com.bralefen.kotlin.json.asIterator
import com.bralefen.webview.CommonWebView

import org.json.JSONObject

class H5RegisterCallbackManager(private var webView: CommonWebView?) {
    companion object

    private val callbackBeans: MutableMap<String, JSBridgeBean> = LinkedHashMap()

    private var listener: H5RegisterCallbackListener? = null

    fun registerCallbacks(method: String, callback: String?, params: JSONObject?) {
        // Any other method name, or null params, is ignored.
        if (method == "registerCallback" && params != null) {
            params.optJSONArray("list")?.asIterator<JSONObject>()?.forEach {
                val methodName = it.optString("method")
                val subCallback = it.optString("callback")
                val extra = it.optJSONObject("extra")
                // Entries without a method or callback are not stored, and a repeated method
                // replaces the earlier bean.
                if (!TextUtils.isEmpty(methodName) && !TextUtils.isEmpty(subCallback)) {
                    val jsBean =
                            JSBridgeBean(methodName, subCallback, extra)
                    callbackBeans[methodName] = jsBean
                }
                // Runs for every entry, including ones skipped above, so the listener may get
                // empty strings.
                listener?.onRegister(methodName, subCallback, extra)
            }

        }
    }

    /**
     * The result is saved on the bean before it is sent; with no bean, or no web view, only the
     * "not exist" log line is written.
     */
    fun invokeCallback(method: String, result: JSONObject?) {
        callbackBeans[method]?.let { bean ->
            LogManager.getInstance().log(
                "H5PluginManager",
                "generalH5Callback method:${method} result: ${result.toString()}"
            )
            bean.result = result
            val success = webView?.let {
                it.callbackJS(bean.callback, result)
                true
            } ?: false
            if (success) {
                return
            }
        }
        LogManager.getInstance().log("H5PluginManager", "generalH5Callback $method not exist.")
    }


    fun clearCallbacks() {
        callbackBeans.clear()
    }

    fun release() {
        webView = null
        callbackBeans.clear()
    }

    /**
     * True only while a bean is stored for the method, regardless of whether a web view is still
     * attached.
     */
    fun hasCallback(method: String): Boolean = callbackBeans.get(method) != null

    fun setListener(listener: H5RegisterCallbackListener?) {
        this.listener = listener
    }
}
