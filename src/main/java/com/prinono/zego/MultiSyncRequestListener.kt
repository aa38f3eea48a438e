package com.prinono.zego

import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonAsyncRequestListener
import org.json.JSONObject

/**
 * Listener of one sync-pull request. The answer comes first on the network thread
 * (onAsyncResponse), then on the main thread (onResponse). Subclasses override what they need.
 * cancel() only raises the flag; the subclass reads it to drop a late answer.
 */
abstract class MultiSyncRequestListener : JsonAsyncRequestListener {

    @Volatile
    var cancel: Boolean = false
        private set

    fun cancel() {
        cancel = true
    }

    override fun onAsyncResponse(response: JSONObject?) {
    }

    override fun onResponse(jsonObject: JSONObject?) {
    }

    override fun onFailure(e: HttpError?, errno: Int, msg: String?, jsonObject: JSONObject?) {
    }
}
