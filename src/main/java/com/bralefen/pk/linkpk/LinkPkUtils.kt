/*
 * Builds asynchronous requests for the user profile endpoint and passes them to HttpClient. Each
 * result goes back to the caller's ModelRequestListener, typed as the bean the response is parsed
 * into. requestRejectConfig and requestPkRejectConfig send identical requests with no extra
 * parameters, while requestOneProtection adds an item parameter. The object keeps no state besides
 * its URL strings, so the calls may be made in any order.
 */
package com.bralefen.pk.linkpk

import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.pk.linkpk.bean.PkRejectConfigBean
import com.bralefen.privacy.bean.OneProtectionBean

object LinkPkUtils {

    private var viewConfigUrl = "https://${HttpConstant.LINK_HOST}/j/pk/viewConfig"
    private var applyMatchPkUrl = "https://${HttpConstant.LINK_HOST}/link/applyMatchPK"
    private var cancelMatchPkUrl = "https://${HttpConstant.LINK_HOST}/link/cancelMatchPK"
    private var pkAgainRejectUrl = "https://${HttpConstant.LINK_HOST}/link/pkAgainReject"
    private var profileUrl = "https://${HttpConstant.USER_HOST}/user/getProfile"

    fun requestRejectConfig(modelRequestListener: ModelRequestListener<PkRejectConfigBean>){
        // The response is parsed as PkRejectConfigBean and handed to the listener; this request
        // adds nothing beyond the profile URL.
        val request = ModelRequest<PkRejectConfigBean>(0, profileUrl, modelRequestListener)
        HttpClient.executeAsync(request)
    }

    fun requestOneProtection(modelRequestListener: ModelRequestListener<OneProtectionBean>){
        val request = ModelRequest<OneProtectionBean>(0, profileUrl, modelRequestListener)
        // This parameter is the only difference between this request and the other two, which call
        // the same URL with nothing added.
        request.addGetParameter("item","one_protection")
        HttpClient.executeAsync(request)
    }

    /**
     * Builds the same request as requestRejectConfig, with the same URL, result type and missing
     * parameters.
     */
    fun requestPkRejectConfig(modelRequestListener: ModelRequestListener<PkRejectConfigBean>){
        val request = ModelRequest<PkRejectConfigBean>(0, profileUrl, modelRequestListener)
        HttpClient.executeAsync(request)
    }

}
