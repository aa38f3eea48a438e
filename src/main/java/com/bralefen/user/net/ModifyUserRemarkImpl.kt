/*
 * Sends a friend note change as an asynchronous JSON request and reports the outcome through the
 * caller's callback. The request is built with its listener first, then given its query values,
 * and only then executed. Any failure, or a null response, becomes a server error. Any other
 * response becomes an empty result passed through the caller's transform.
 */
package com.bralefen.user.net

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpRequest
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.network.HttpError
import com.bralefen.user.UserUtilsLite
import org.json.JSONObject

class ModifyUserRemarkImpl : GetService<ModifyUserRemarkParams, ModifyUserRemarkResult> {
    override fun <T> run(
        params: ModifyUserRemarkParams,
        onResult: (Either<Failure, T>) -> Unit,
        transform: (ModifyUserRemarkResult) -> T
    ) {
        val req: HttpRequest<JSONObject> = JsonRequest(
            0,
            "https://${HttpConstant.API_HOST}/noteRelation/modFriendNote",
            object : JsonRequestListener {
                override fun onFailure(httpError: HttpError?, errno: Int, error: String?, response: JSONObject?) {
                    onResult(Either.Left(Failure.ServerError()))
                }

                // The response body is never read; only whether it is null decides success.
                override fun onResponse(response: JSONObject?) {
                    onResult(
                        when (response) {
                            null -> Either.Left(Failure.ServerError())
                            else -> Either.Right(
                                transform(
                                    ModifyUserRemarkResult()
                                )
                            )
                        }
                    )
                }

            }
        )
        req.addGetParameter("token", UserUtilsLite.getToken())
        // userId is non-null in the params type, so fid is always added; note is added only when
        // remark is non-null.
        params.userId?.let { req.addGetParameter("fid", it) }
        params.remark?.let { req.addGetParameter("note", it) }
        HttpClient.executeAsync(req)
    }

}
