package com.bralefen.p2pvideo

import android.os.Handler
import android.os.Looper
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.p2pvideo.bean.P2PVideoSyncPullBean
import com.google.gson.Gson
import org.json.JSONObject

/**
 * Asks the server for the state of a 1v1 invite (p2p/SYNC_INVITE) every few seconds while the
 * call-out page waits, and hands each answer (its sign and state) to the listener on the main
 * thread. A failed ask is dropped; the next one follows on time.
 */
class P2pVideoSyncPull private constructor() {

    interface P2PVideoSyncListener {
        fun onSync(sign: String?, message: P2PVideoSyncPullBean?)
    }

    private val handler = Handler(Looper.getMainLooper())
    private var listener: P2PVideoSyncListener? = null
    private var inviteId: String? = null

    private val pull = object : Runnable {
        override fun run() {
            val id = inviteId ?: return
            val request = JsonRequest(HttpConstant.p2p.SYNC_INVITE, object : JsonRequestListener {
                override fun onResponse(jsonObject: JSONObject?) {
                    val data = jsonObject?.optJSONObject("data") ?: return
                    if (id != inviteId) return
                    val bean = Gson().fromJson(data.toString(), P2PVideoSyncPullBean::class.java)
                    listener?.onSync(data.optString("sign"), bean)
                }

                override fun onFailure(e: HttpError?, errno: Int, msg: String?, jsonObject: JSONObject?) {
                }
            })
            request.addGetParameter("invitedid", id)
            HttpClient.executeAsync(request)
            handler.postDelayed(this, INTERVAL_MS)
        }
    }

    fun setSyncListener(listener: P2PVideoSyncListener?) {
        this.listener = listener
    }

    /** Starts asking about [inviteId] at once; a null invite asks nothing. */
    fun startSync(inviteId: String?) {
        stopSync()
        this.inviteId = inviteId
        handler.post(pull)
    }

    fun stopSync() {
        inviteId = null
        handler.removeCallbacks(pull)
    }

    companion object {
        private const val INTERVAL_MS = 3000L
        private val shared by lazy { P2pVideoSyncPull() }

        @JvmStatic
        fun getInstance(): P2pVideoSyncPull = shared
    }
}
