package com.bralefen.hailiao.manager

import com.bralefen.hailiao.bean.HailiaoGuideInfo
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpRequest
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import org.json.JSONObject

/**
 * The "sea chat" (hailiao) that the quit dialog offers a leaving viewer: its cloud-control
 * configuration (key [getControlKey]), the guide it shows (fetched by [refreshGuideInfo] from
 * Hailiao/GUIDE_INFO, kept until the next answer) and the join request.
 */
class HailiaoManager private constructor() {

    private var config: String? = null
    private var guideInfo: HailiaoGuideInfo? = null
    private var captionLiveId: String? = null

    /** The cloud-control value under [getControlKey] (JSON text as the server sends it). */
    fun setConfig(value: String?) {
        config = value
    }

    fun getGuideInfo(): HailiaoGuideInfo? = guideInfo

    /** A view that shows the sea chat's tip is made: the guide is fetched for it. */
    fun init() {
        refreshGuideInfo()
    }

    /** Whether the lists show the sea chat's tip above their rows: the preference of that name, off by default. */
    fun shouldShowTips(): Boolean = PreferenceManagerLite.getBooleanPref(KEY_SHOW_TIPS, false)

    fun refreshGuideInfo() {
        HttpClient.executeAsync(ModelRequest(HttpConstant.Hailiao.GUIDE_INFO, object : ModelRequestListener<HailiaoGuideInfo> {
            override fun onAsyncResponse(bean: HailiaoGuideInfo?) {}
            override fun onFailure(e: HttpError?, errno: Int, msg: String?, bean: HailiaoGuideInfo?) {}
            override fun onResponse(bean: HailiaoGuideInfo?) {
                if (bean != null) guideInfo = bean
            }
        }))
    }

    /** Asks the server to put the viewer into the sea chat from the room [liveId]. */
    fun joinHailiao(liveId: String?) {
        val request = JsonRequest(HttpRequest.METHOD_POST, HttpConstant.Hailiao.JOIN, object : JsonRequestListener {
            override fun onFailure(e: HttpError?, errno: Int, msg: String?, jsonObject: JSONObject?) {}
            override fun onResponse(jsonObject: JSONObject?) {}
        })
        request.addPostParameter("liveid", liveId ?: "")
        HttpClient.executeAsync(request)
    }

    /** The viewer chose the captions of [liveId] over the sea chat. */
    fun onCaptionSelected(liveId: String?) {
        captionLiveId = liveId
    }

    companion object {
        const val KEY_SHOW_TIPS = "hailiao_show_tips"
        private val shared by lazy { HailiaoManager() }

        @JvmStatic
        fun getInstance(): HailiaoManager = shared

        @JvmStatic
        fun getControlKey(): String = "hailiao_config"
    }
}
