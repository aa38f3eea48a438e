/*
 * Forwards pushed messages to one H5 JavaScript callback, but only for the integer message types
 * the page subscribed to. subscribe replaces both the callback name and the type list.
 * dispatchMessage checks the message code against that list, and notifyCallback sends the payload
 * through the web view with result code 0. reset clears the view and the callback but keeps the
 * list, so dispatching does nothing until setWebView and subscribe are called again.
 */
package com.bralefen.dispatch

import android.text.TextUtils

import com.bralefen.h5plugin.utils.JSBridgeUtil
import com.bralefen.webview.bridge.IJSCallback

import java.lang.ref.WeakReference

import org.json.JSONObject

/**
 * 记录H5订阅的消息类型，收到对应类型的消息时回调H5。
 */
class H5ChatPushManager {

    companion object {
        private val TAG = H5ChatPushManager::class.java.simpleName
    }

    /**
     * Held weakly so this manager does not keep the web view alive.
     */
    private var webView: WeakReference<IJSCallback>? = null
    private val messageTypes = mutableListOf<Int>()

    private var callbackName: String? = null

    fun reset() {
        webView = null
        callbackName = null
    }

    private fun notifyCallback(result: JSONObject?) {
        // Nothing is sent if the view has been collected or no callback name is set.
        if (webView?.get() != null && !TextUtils.isEmpty(callbackName)) {
            webView!!.get()!!
                    .callbackJS(
                            callbackName!!,
                            JSBridgeUtil.buildResult(0, "", result)
                    )
        }
    }

    fun subscribe(callback: String, params: JSONObject?) {
        if (params == null) {
            return
        }
        // The list is cleared before parsing, so malformed params leave no subscribed types while
        // the new callback name still applies.
        messageTypes.clear()
        callbackName = callback
        try {

            val jsonArray = params.optJSONArray("messageTypes")

            // A missing "messageTypes" array throws here; the catch below leaves the list empty.
            val size = jsonArray!!.length()
            var index = 0

            while (index < size) {
                // Only entries parsed as Int are kept, so [1, "2"] subscribes to type 1 alone.
                when (val temp = jsonArray.get(index)) {
                    is Int -> {
                        messageTypes.add(temp)
                    }
                }
                ++index
            }
        } catch (e: Exception) {
            // 解析失败时忽略
        }
    }

    fun dispatchMessage(messageCode: Int, jsonStr: JSONObject?) {
        if (messageTypes.isNotEmpty() && messageTypes.contains(messageCode)) {
            notifyCallback(jsonStr)
        }
    }

    /**
     * A null view is still wrapped, so notifyCallback simply finds nothing to call.
     */
    fun setWebView(webView: IJSCallback?) {
        this.webView = WeakReference(webView)
    }

}
