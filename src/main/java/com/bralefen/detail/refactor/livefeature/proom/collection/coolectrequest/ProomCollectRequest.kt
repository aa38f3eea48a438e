package com.bralefen.detail.refactor.livefeature.proom.collection.coolectrequest

import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.user.UserUtilsLite
import com.lidroid.xutils.BaseBean

/**
 * Collects a party room for the signed-in user (the rooms listed by the followed-rooms feed,
 * feed/getConcernedRooms). The answer reaches the listener only.
 */
object ProomCollectRequest {
    @JvmField
    val URL_COLLECT = "https://" + HttpConstant.FEED_HOST + "/feed/collectRoom"

    @JvmStatic
    fun <T : BaseBean?> collect(prid: String?, listener: ModelRequestListener<T>?) {
        val request = ModelRequest(1, URL_COLLECT, listener)
        request.addPostParameter("prid", prid ?: "")
        request.addPostParameter("uid", UserUtilsLite.getUid())
        HttpClient.executeAsync(request)
    }
}
