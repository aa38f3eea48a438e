package com.bralefen.feeds.helper

import com.bralefen.bean.feed.ProtectionStatusBean
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener

/**
 * Asks the server whether a room's content may be shown (shared) under the author's protection
 * setting. The server allows by answering, and refuses with its message, which the caller shows.
 */
object OneProtectionHelper {

    interface OnGetProtectionListener {
        fun onResult(canDisplay: Boolean, msg: String?)
    }

    private val protectionUrl = "https://${HttpConstant.LIVE_HOST}/live/checkProtection"

    @JvmStatic
    fun checkProtection(authorId: String?, relatedId: String?, type: String, listener: OnGetProtectionListener) {
        val request = ModelRequest<ProtectionStatusBean>(0, protectionUrl, object : ModelRequestListener<ProtectionStatusBean> {
            override fun onAsyncResponse(bean: ProtectionStatusBean?) {
            }

            override fun onFailure(e: HttpError?, errno: Int, msg: String?, bean: ProtectionStatusBean?) {
                listener.onResult(false, bean?.msg ?: msg)
            }

            override fun onResponse(bean: ProtectionStatusBean?) {
                listener.onResult(true, bean?.msg)
            }
        })
        request.addGetParameter("authorid", authorId ?: "")
        request.addGetParameter("relateid", relatedId ?: "")
        request.addGetParameter("type", type)
        HttpClient.executeAsync(request)
    }

    /** The same check, as the room page asks it. */
    fun check(authorId: String?, relatedId: String?, type: String, listener: OnGetProtectionListener) {
        checkProtection(authorId, relatedId, type, listener)
    }
}
