/*
 * Links the follow-status request to a suspended coroutine. The continuation resumes with a map
 * from user id to followed flag after a reply, or with null after a failure.
 */
package com.bralefen.user.net

import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.lidroid.xutils.BaseBean

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation

import org.json.JSONObject

class CheckIsFollowedCallBack(private val callback: CancellableContinuation<Map<String, Boolean>?>):ModelRequestListener<BaseBean> {

    /**
     * A null bean or null data resumes with an empty map. optBoolean turns any value that is not a
     * boolean into false.
     */
    override fun onAsyncResponse(bean: BaseBean?) {
        val users = mutableMapOf<String, Boolean>()
        try {
            val data = bean?.data
            if (data != null) {
                val result = JSONObject(data)
                val userString = result.getJSONObject("users")
                val iterator = userString.keys()
                while (iterator.hasNext()) {
                    val userId = iterator.next()
                    users[userId] = userString.optBoolean(userId, false)
                }
            }
        } catch (e: Throwable) {
            // a malformed response still resumes with the users parsed so far
        }
        // The isActive check skips resume when the continuation has already been cancelled or
        // resumed.
        if (callback.isActive)
            callback.resume(users)
    }

    override fun onFailure(e: HttpError?, errno: Int, msg: String?, response: BaseBean?) {
        // Null lets the caller tell a failed request apart from a reply with no users, which
        // resumes with an empty map.
        if (callback.isActive)
            callback.resume(null)
    }

    override fun onResponse(response: BaseBean?) {

    }
}
