/*
 * Fetches an anchor's fans-group VIP list asynchronously. It sends anchor_uid in a security JSON
 * POST, parses the response's data object into FansGroupVipListEntity, and passes the caller's
 * transform result back through onResult. Every failure reaches the caller as a Left MsgFailure,
 * so callers handle a single result type.
 */
package com.bralefen.fansgroup.vips

import com.bralefen.XpackConfig
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpRequest
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.network.Request.SecurityPostJsonRequest
import com.engine.utils.JSONUtils
import org.json.JSONObject

object GetFansGroupVipServiceImpl : GetService<GetFansGroupVipParams, FansGroupVipListEntity> {
    /**
     * Built once, when the object initializes; the app flag travels as a query parameter.
     */
    private val url: String =
        "https://" + HttpConstant.CLUB_HOST + "/Club/Vip/getClubVipList?f=" + XpackConfig.getAppFlag()

    override fun <T> run(
        params: GetFansGroupVipParams,
        onResult: (either: Either<Failure, T>) -> Unit,
        transform: (FansGroupVipListEntity) -> T
    ) {
        val requestListener = object : JsonRequestListener {
            override fun onFailure(
                httpErrorType: HttpError?,
                errno: Int,
                msg: String?,
                jsonObject: JSONObject?
            ) {
                 // A null server message falls back to a fixed user-facing error text.
                 onResult.invoke(Either.Left(Failure.MsgFailure(msg ?: "网络异常,请稍后重试")))
            }

            override fun onResponse(jsonObject: JSONObject?) {
                 val dataObject = jsonObject?.optJSONObject("data")
                 val entity =
                     dataObject?.toString()?.let {
                         JSONUtils.fromJson(
                             FansGroupVipListEntity::class.java,
                             it
                         )
                     }
                 // A missing data object and a parse that yields null both end here with the same
                 // fallback error, so transform only ever receives a non-null entity.
                 if(entity == null){
                     onResult.invoke(Either.Left(Failure.MsgFailure("网络异常,请稍后重试")))
                     return
                 }
                onResult.invoke(Either.Right(transform.invoke(entity)))
            }
        }
        val request: HttpRequest<JSONObject> = SecurityPostJsonRequest(
            url,
            requestListener,
            SecurityPostJsonRequest.BODY_FORMAT_JSON
        )
        request.addHeader(
            SecurityPostJsonRequest.HEADER_CONTENT_TYPE,
            SecurityPostJsonRequest.CONTENT_TYPE_JSON
        )
        // The anchor id is the only body parameter the request sends.
        request.addSecurityPostParameter("anchor_uid", params.anchorId)
        HttpClient.executeAsync(request)
    }

}
