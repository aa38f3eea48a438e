package com.bralefen.link

import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpRequest
import com.bralefen.network.Request.JsonRequest

/**
 * The anchor's side of a link PK in the room [liveId]: it answers the server's PK prompt
 * (LinkPKTipDialog).
 */
class LinkPkAuchorManager(private val liveId: String?) {

    /** Tells the server whether the anchor takes the prompted PK ([accept]). */
    fun answerPkTip(accept: Boolean) {
        val request = JsonRequest(HttpRequest.METHOD_POST, HttpConstant.MultiPk.PK_TIP_ANSWER, null)
        request.addPostParameter("liveid", liveId ?: "")
        request.addPostParameter("accept", if (accept) "1" else "0")
        HttpClient.executeAsync(request)
    }
}
