package com.bralefen.detail.commentgame

import com.google.gson.Gson
import org.json.JSONObject

/**
 * One entry of a comment-game call batch as the page sends it: the app's game batches
 * ("gameMethods", "ktvMethods" in CommonJsCall) carry a "methods" array whose entries hold
 * "method", "args" and "callback".
 */
class CommentGameJSRawCall(val method: String?, val callback: String?, val args: JSONObject?) {

    /**
     * The call's arguments in the form of its method; the argument objects are read by their
     * property names. Unknown methods, the callback registration and arguments that can't be read
     * give null.
     */
    fun toArgs(): CommentGameJSArgs? {
        val json = args?.toString() ?: "{}"
        return try {
            when (method) {
                CommentGameJSArgs.METHOD_INITIALIZE -> gson.fromJson(json, CommentGameJSArgs.Initialize::class.java)
                CommentGameJSArgs.METHOD_START -> gson.fromJson(json, CommentGameJSArgs.StartEvent::class.java)
                CommentGameJSArgs.METHOD_SEND_MESSAGE -> gson.fromJson(json, CommentGameJSArgs.SendMessageEvent::class.java)
                CommentGameJSArgs.METHOD_MOCK_EVENT -> gson.fromJson(json, CommentGameJSArgs.MockEvent::class.java)
                CommentGameJSArgs.METHOD_STOP -> CommentGameJSArgs.StopEvent
                else -> null
            }
        } catch (e: Exception) {
            null
        }
    }

    private companion object {
        val gson = Gson()
    }
}

/** The entries of a call batch, in order; no params or no "methods" array give none. */
fun JSONObject?.parseJsCalls(): List<CommentGameJSRawCall> {
    val methods = this?.optJSONArray("methods") ?: return emptyList()
    val calls = ArrayList<CommentGameJSRawCall>()
    for (i in 0 until methods.length()) {
        val entry = methods.optJSONObject(i) ?: continue
        calls.add(CommentGameJSRawCall(entry.optString("method"), entry.optString("callback"), entry.optJSONObject("args")))
    }
    return calls
}

/** A call that registers the page's callback for the game's results rather than acting. */
val CommentGameJSCall.isCallbackUpdate: Boolean
    get() = method == CommentGameJSArgs.METHOD_REGISTER
