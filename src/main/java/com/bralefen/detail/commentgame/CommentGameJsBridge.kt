/*
 * Relays messages between a page script and native code. dispatchJsCalls turns an incoming params
 * object into calls: callback-update calls become the stored current callback, and every other
 * call with non-null args goes to onJsEvent. The replies from sendInitResult and sendError are
 * JSON objects whose method field names the event, sent through callJs to the stored callback.
 */
package com.bralefen.detail.commentgame

import org.json.JSONObject

class CommentGameJsBridge(
    private val onJsEvent: (callback: String?, args: CommentGameJSArgs) -> Unit,
    private val callJs: (callback: String, data: JSONObject) -> Unit
) {
    private var currentCallback: String = ""

    private fun updateCallback(callback: String?) {
        // A null or empty callback returns early, so the previously stored name is kept.
        currentCallback = callback?.takeIf { it.isNotEmpty() } ?: return
    }

    fun sendInitResult(callback: String, success: Boolean, clientSession: String?, reconnection: Boolean) {
        val data = JSONObject().apply {
            if (success) {
                put("method", "initSuccess")
                put("clientSession", clientSession)
            } else {
                put("method", "initFailure")
            }
            if (reconnection) {
                put("reconnection", true)
            }
        }
        // The stored callback always gets the result; a non-empty callback passed in also receives
        // the same object.
        callJs(currentCallback, data)
        if (callback.isNotEmpty()) {
            callJs(callback, data)
        }
    }

    fun dispatchJsCalls(method: String?, callback: String?, params: JSONObject?) {
        params.parseJsCalls().map { jsCall ->
            CommentGameJSCall(jsCall.method, jsCall.callback, jsCall.toArgs())
        }.forEach { jsCall ->
            if (jsCall.isCallbackUpdate) {
                updateCallback(jsCall.callback)
            } else {
                // Calls whose args are null are dropped without notice.
                jsCall.args?.let { onJsEvent(jsCall.callback, it) }
            }
        }
    }

    fun sendError(errcode: Int, errmsg: String) {
        val data = JSONObject().apply {
            put("method", "onError")
            put("errcode", errcode)
            put("errmsg", errmsg)
        }
        callJs(currentCallback, data)
    }

    companion object
}
