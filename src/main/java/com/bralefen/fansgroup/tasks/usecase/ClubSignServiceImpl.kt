/*
 * Sends a club sign request through FansGroupManagerV2 and maps the reply to an Either for
 * onResult. A failure with a non-empty message becomes a MessageFailure, so the text can reach the
 * caller; other failures become a ServerError. A response yields a ClubSignResult built from
 * data.is_sign.
 */
package com.bralefen.fansgroup.tasks.usecase

import com.bralefen.fansgroup.FansGroupManagerV2
import com.bralefen.fansgroup.charge.MessageFailure
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequestListener
import org.json.JSONObject

class ClubSignServiceImpl : GetService<ClubSignParams, ClubSignResult> {

    override fun <T> run(
        params: ClubSignParams,
        onResult: (Either<Failure, T>) -> Unit,
        transform: (ClubSignResult) -> T
    ) {
        FansGroupManagerV2.getInstance().clubSign(params.anchorId, params.clubId, object : JsonRequestListener {

            override fun onFailure(error: HttpError?, errno: Int, msg: String?, response: JSONObject?) {
                onResult(
                    if (msg != null && msg.isNotEmpty()) Either.Left(MessageFailure(msg))
                    else Either.Left(Failure.ServerError()))
            }

            override fun onResponse(json: JSONObject?) {
                onResult(try {
                    val data = json?.optJSONObject("data")
                    // A null json, a missing data object or a missing is_sign all give success
                    // false rather than a failure.
                    val success = data?.optBoolean("is_sign") ?: false
                    Either.Right(transform(ClubSignResult(success)))
                } catch (e: Exception) {
                    Either.Left(Failure.ServerError())
                })
            }
        })
    }
}
