package com.bralefen.detail.refactor.livefeature.proom.manager

import com.bralefen.detail.refactor.livefeature.proom.bean.BossClubIsMemberResultBean
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpUtils
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import com.engine.utils.JSONUtils
import org.json.JSONObject

/**
 * The viewer's boss-club state in the current room. requestClubInfo (and refresh) asks the server
 * whether the viewer is a member, whether the club is lit up and whether the viewer is the anchor;
 * the answer goes to the callback and to every anchor-state listener. Answers for a room that is
 * no longer the current one are dropped.
 */
class BossClubManager private constructor() {

    private var callback: BossClubManagerCallback? = null
    private val anchorStates = LinkedHashSet<IsClubAuchorState>()
    private var liveId: String? = null
    private var roomId: String? = null
    private var result: BossClubIsMemberResultBean? = null

    fun setCallback(callback: BossClubManagerCallback?) {
        this.callback = callback
    }

    fun setClubAnchorState(state: IsClubAuchorState?) {
        state ?: return
        anchorStates.add(state)
        result?.let { notifyState(state, it) }
    }

    fun removeClubAnchorState(state: IsClubAuchorState?) {
        anchorStates.remove(state)
    }

    /** True once the server has answered for the current room. */
    fun isEnabled(): Boolean = result != null

    fun requestClubInfo(liveId: String?, roomId: String?) {
        if (liveId.isNullOrEmpty()) return
        if (liveId != this.liveId || roomId != this.roomId) {
            result = null
        }
        this.liveId = liveId
        this.roomId = roomId
        val params = HashMap<String, String>()
        params["liveid"] = liveId
        if (!roomId.isNullOrEmpty()) {
            params["roomid"] = roomId
        }
        val url = HttpUtils.buildUrl(IS_MEMBER_URL, params)
        HttpClient.executeAsync(JsonRequest(url, object : JsonRequestListener {
            override fun onResponse(jsonObject: JSONObject?) {
                if (liveId != this@BossClubManager.liveId || roomId != this@BossClubManager.roomId) return
                val data = jsonObject?.optJSONObject("data")
                val bean = data?.let { JSONUtils.fromJson(BossClubIsMemberResultBean::class.java, it.toString()) }
                result = bean
                callback?.onBossClubMemberStatus(bean)
                if (bean != null) {
                    anchorStates.toList().forEach { notifyState(it, bean) }
                }
            }

            override fun onFailure(e: HttpError?, errno: Int, msg: String?, jsonObject: JSONObject?) {
                if (liveId != this@BossClubManager.liveId || roomId != this@BossClubManager.roomId) return
                callback?.onBossClubMemberStatus(null)
            }
        }))
    }

    /** Asks again for this room (after a follow, a gift or a login). */
    fun refresh(relateId: String?, roomId: String?) {
        requestClubInfo(relateId, roomId)
    }

    /** The room is left: forgets its state and listeners. */
    fun release() {
        callback = null
        anchorStates.clear()
        liveId = null
        roomId = null
        result = null
    }

    private fun notifyState(state: IsClubAuchorState, bean: BossClubIsMemberResultBean) {
        state.onStateChanged(bean.isMember == true, bean.isLightOn(), bean.isAuthor == true)
    }

    companion object {
        private val IS_MEMBER_URL = "https://" + HttpConstant.CLUB_HOST + "/BossClub/isMember"

        @Volatile
        private var instance: BossClubManager? = null

        @JvmStatic
        fun getInstance(): BossClubManager =
            instance ?: synchronized(this) { instance ?: BossClubManager().also { instance = it } }
    }
}
