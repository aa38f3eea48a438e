/*
 * Fetches one page of fan-group members through FansGroupManagerV2 and reports the outcome as an
 * Either. The response's "data" object is parsed into FansMemberListBean, passed through the
 * caller's transform, and delivered as Right. A missing or unparsable body and any request failure
 * both become Left(ServerError).
 */
package com.bralefen.fansgroup.member

import com.engine.utils.JSONUtils
import com.bralefen.fansgroup.FansGroupManagerV2
import com.bralefen.fansgroup.beanv2.FansMemberListBean
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequestListener
import org.json.JSONObject

class GetMemberServiceImpl : GetService<GetMemberServiceParams, FansMemberListBean> {
    override fun <T> get(
        params: GetMemberServiceParams,
        onResult: (Either<Failure, T>) -> Unit,
        transform: (FansMemberListBean) -> T
    ) {
        // Each field of params is passed through unchanged.
        FansGroupManagerV2.getInstance().getMemberList(params.anchorUid, params.clubId, params.start, params.length, params.showSuperOnly, object : JsonRequestListener {
            override fun onResponse(json: JSONObject?) {
                val item = parseMemberList(json)
                // A null from parseMemberList (no JSON, no "data", or a parse exception) maps to
                // ServerError.
                val result = if (item == null) {
                    Either.Left(Failure.ServerError())
                } else {
                    Either.Right(transform(item))
                }
                onResult(result)
            }

            override fun onFailure(error: HttpError?, code: Int, msg: String?, json: JSONObject?) {
                // The error, code, message and body are all discarded, so every failure looks the
                // same to the caller.
                onResult(Either.Left(Failure.ServerError()))
            }
        })
    }

    fun parseMemberList(json: JSONObject?): FansMemberListBean? {
        if (json == null) {
            return null
        }
        try {
            val data = json.optJSONObject("data")
            data?.let {
                // The data object is turned back into a string so that JSONUtils can map it onto
                // the bean class.
                return JSONUtils.fromJson(FansMemberListBean::class.java, it.toString())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

}
