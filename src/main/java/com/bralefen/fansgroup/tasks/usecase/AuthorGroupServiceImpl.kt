package com.bralefen.fansgroup.tasks.usecase

import com.bralefen.bean.AuthorGroupBean
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import com.google.gson.Gson
import org.json.JSONObject

/**
 * The anchor's group chat from group/getAuthorGroup (as FansGroupContentTopView asks it): the
 * first of data.groups; an answer without groups is a server error.
 */
class AuthorGroupServiceImpl : GetService<AuthorGroupParams, AuthorGroupBean> {
    override fun <T> run(params: AuthorGroupParams, onResult: (Either<Failure, T>) -> Unit, transform: (AuthorGroupBean) -> T) {
        val request = JsonRequest(0, "http://" + HttpConstant.GROUP_HOST + "/group/getAuthorGroup", object : JsonRequestListener {
            override fun onResponse(json: JSONObject?) {
                val group = try {
                    json?.optJSONObject("data")?.optJSONArray("groups")?.optJSONObject(0)
                        ?.let { Gson().fromJson(it.toString(), AuthorGroupBean::class.java) }
                } catch (e: Exception) {
                    null
                }
                onResult(if (group == null) Either.Left(Failure.ServerError()) else Either.Right(transform(group)))
            }

            override fun onFailure(error: HttpError?, errno: Int, msg: String?, json: JSONObject?) {
                onResult(Either.Left(Failure.ServerError()))
            }
        })
        request.addGetParameter("author", params.anchorId)
        HttpClient.executeAsync(request)
    }
}
