package com.bralefen.profile.me

import com.bralefen.XpackConfig
import com.bralefen.bean.AchievementMedalListBean
import com.bralefen.bean.AuchorBean
import com.bralefen.knightgroup.bean.KnightGroupMyClubInfo
import com.bralefen.me.bean.StarNumBean
import com.bralefen.network.ConcurrentDataLoader
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpRequest
import com.bralefen.network.HttpUtils
import com.bralefen.network.Request.HttpParseBean
import com.bralefen.network.Request.JsonPostRequest
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.ModelAdapterRequest
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.network.Request.SecurityPostModelAdapterRequest
import com.bralefen.profile.loader.AuchorBeanParser
import com.bralefen.ranklist.bean.RankGiftDataBean
import com.bralefen.utils.NumberUtils
import com.bralefen.wallet.MyWalletCache
import com.bralefen.wallet.bean.WalletBean
import org.json.JSONObject

/**
 * The data of the me page for user [uid]: the user's info, wallet, knight group and medals in one
 * batch ([loadUserInfo]), the user's gift rank ([loadRankList]) and status text ([loadStatus]).
 * A batch with the user's info reports everything known through the listener; without it the
 * refresh failed.
 */
class MeFragmentDataLoader(private val uid: String?, private val listener: MeFragmentDataLoadListener?) {

    interface MeFragmentDataLoadListener {
        fun onRefreshSuccess(
            author: AuchorBean?,
            wallet: WalletBean?,
            rankGiftList: RankGiftDataBean?,
            clubInfo: KnightGroupMyClubInfo?,
            medalList: AchievementMedalListBean?
        )

        fun onRefreshFailed()

        fun onStatusLoaded(status: String?)

        fun onStarNumLoaded(starNumBean: StarNumBean?)
    }

    /** The last gift rank that loaded; a later user info batch reports it along. */
    private var rankGiftList: RankGiftDataBean? = null

    private var lastUid: String? = uid

    /** Loads the user info batch of [userId] and reports it. */
    fun loadUserInfo(userId: String?) {
        lastUid = userId
        val requests = arrayOf<ModelAdapterRequest<*>?>(
            buildAuthorRequest(userId),
            ModelAdapterRequest<WalletBean>(HttpRequest.METHOD_POST, HttpConstant.WALLET.GET_WALLET).apply {
                addPostParameter("use_gold_coin", "1")
            },
            ModelAdapterRequest<KnightGroupMyClubInfo>("https://" + HttpConstant.HOST + "/KnightGroup/myClubInfo")
        )
        val models = arrayOf<Class<*>>(AuchorBean::class.java, WalletBean::class.java, KnightGroupMyClubInfo::class.java)
        val jsonRequests = arrayOf<JsonRequest?>(buildMedalRequest(userId))
        val loader = ConcurrentDataLoader()
        loader.loadAdapterModelsAndJson(requests, models, jsonRequests) { result ->
            val author = result.getOrNull(0) as? AuchorBean
            if (author == null) {
                listener?.onRefreshFailed()
                return@loadAdapterModelsAndJson
            }
            val wallet = result.getOrNull(1) as? WalletBean
            if (wallet != null) {
                MyWalletCache.keep(wallet)
            }
            val clubInfo = result.getOrNull(2) as? KnightGroupMyClubInfo
            val medals = (result.getOrNull(requests.size) as? JSONObject)?.let {
                HttpParseBean.parseBaseBean(it.toString(), AchievementMedalListBean::class.java)
            }
            listener?.onRefreshSuccess(author, wallet, rankGiftList, clubInfo, medals)
        }
    }

    /** Loads the gift rank of the user; it is shown with the next user info batch. */
    fun loadRankList() {
        val map = HashMap<String, String>()
        map["f"] = XpackConfig.getChannel()
        val request = SecurityPostModelAdapterRequest<RankGiftDataBean>(HttpUtils.buildUrl(HttpConstant.RANK.GIFT_RANK, map))
        request.setParser(RankGiftDataBean.RankGiftDataBeanParser())
        request.addSecurityPostParameter("feed_uid", NumberUtils.parseIntOr(uid, 0))
        request.addSecurityPostParameter("uid", NumberUtils.parseIntOr(uid, 0))
        request.addSecurityPostParameter("offset", 0)
        request.setModelClass(RankGiftDataBean::class.java)
        request.setModelListener(object : ModelRequestListener<RankGiftDataBean> {
            override fun onAsyncResponse(response: RankGiftDataBean?) {}

            override fun onResponse(response: RankGiftDataBean?) {
                if (response != null) {
                    rankGiftList = response
                }
            }

            override fun onFailure(error: HttpError?, errno: Int, msg: String?, response: RankGiftDataBean?) {}
        })
        HttpClient.executeAsync(request)
    }

    /** Loads the user's status text. */
    fun loadStatus() {
        val request = ModelRequest<StatusBean>(HttpRequest.METHOD_POST, STATUS_URL, object : ModelRequestListener<StatusBean> {
            override fun onAsyncResponse(response: StatusBean?) {}

            override fun onResponse(response: StatusBean?) {
                listener?.onStatusLoaded(response?.status)
            }

            override fun onFailure(error: HttpError?, errno: Int, msg: String?, response: StatusBean?) {}
        })
        request.setModelClass(StatusBean::class.java)
        request.addPostParameter("uid", uid ?: "")
        HttpClient.executeAsync(request)
    }

    /** Loads all again. */
    fun reload() {
        loadRankList()
        loadUserInfo(lastUid)
        loadStatus()
    }

    private fun buildAuthorRequest(userId: String?): ModelAdapterRequest<AuchorBean> {
        val request = ModelAdapterRequest<AuchorBean>(HttpRequest.METHOD_POST, HttpConstant.Login.USER_INFO + "?with_living=1")
        request.setParser(AuchorBeanParser())
        request.setPostParameters(hashMapOf("uid" to (userId ?: ""), "from" to "me"))
        return request
    }

    private fun buildMedalRequest(userId: String?): JsonPostRequest {
        val body = JSONObject()
        body.put("offset", 0)
        body.put("limit", 7)
        body.put("uid", userId ?: "")
        return JsonPostRequest(HttpConstant.AchievementWall.MEDAL_LIST, null, body.toString())
    }

    /** The status answer: its text. */
    class StatusBean {
        @JvmField
        var status: String? = null
    }

    companion object {
        /** The user's status text. */
        @JvmField
        val STATUS_URL = "https://" + HttpConstant.HOST + "/USER/ME_STATUS"
    }
}
