package com.bralefen.live.prepare

import com.bralefen.live.prepare.bean.PrepareLiveInfo
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener

/**
 * Loads an author's prepared live info (the introduce card a room shows) from Personal/PREPARE_INFO,
 * whose type parameter names the part asked for ("live_card" for the room card). Answers that arrive
 * after release() are dropped. (Written from another list with what the live room needs.)
 */
object PrepareInfoManager {

    /** Raised by release(); a request answers only if no release came after it started. */
    @Volatile
    private var generation = 0

    /** Asks for uid's prepared info of the given type; onInfo runs on success with a body. */
    @JvmStatic
    fun getPrepareInfo(uid: String?, type: String, onInfo: (PrepareLiveInfo) -> Unit) {
        loadPrepareLiveInfo(uid, type) { bean ->
            if (bean != null) {
                onInfo(bean)
            }
        }
    }

    /**
     * Asks for uid's prepared info of the given type; onInfo runs with the body, or with null when
     * the request fails or its answer has none.
     */
    @JvmStatic
    fun loadPrepareLiveInfo(uid: String?, type: String, onInfo: (PrepareLiveInfo?) -> Unit) {
        if (uid.isNullOrEmpty()) return
        val started = generation
        val request = ModelRequest(0, HttpConstant.Personal.PREPARE_INFO, object : ModelRequestListener<PrepareLiveInfo> {
            override fun onAsyncResponse(bean: PrepareLiveInfo?) {}

            override fun onFailure(e: HttpError?, errno: Int, msg: String?, bean: PrepareLiveInfo?) {
                if (started == generation) {
                    onInfo(null)
                }
            }

            override fun onResponse(bean: PrepareLiveInfo?) {
                if (started == generation) {
                    onInfo(bean)
                }
            }
        })
        request.addGetParameter("uid", uid)
        request.addGetParameter("type", type)
        HttpClient.executeAsync(request)
    }

    /** Drops the answers of every request started so far. */
    @JvmStatic
    fun release() {
        generation++
    }
}
