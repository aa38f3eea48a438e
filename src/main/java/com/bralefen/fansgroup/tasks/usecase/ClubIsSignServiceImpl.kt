/*
 * Asks FansGroupManagerV2 whether a club is signed and reports the answer to onResult as an
 * Either. A successful reply is parsed from data.is_sign and passed through the caller's
 * transform. A reply that cannot be parsed becomes a ServerError, and so does a request failure.
 */
package com.bralefen.fansgroup.tasks.usecase

import com.bralefen.fansgroup.FansGroupManagerV2
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequestListener
import org.json.JSONObject

class ClubIsSignServiceImpl : GetService<ClubIsSignParams, Boolean> {
    override fun <T> run(
        params: ClubIsSignParams,
        onResult: (Either<Failure, T>) -> Unit,
        transform: (Boolean) -> T,
    ) {
        FansGroupManagerV2.getInstance().checkClubSign(
            params.anchorUid,
            params.clubId,
            object : JsonRequestListener {
                override fun onResponse(json: JSONObject?) {
                    val isSign = parseIsSign(json)
                    onResult(
                        if (isSign == null) Either.Left(Failure.ServerError())
                        else Either.Right(transform(isSign))
                    )
                }

                override fun onFailure(
                    e: HttpError?,
                    i: Int,
                    msg: String?,
                    json: JSONObject?
                ) {
                    // Every request failure becomes a plain ServerError, and the error code,
                    // message and body are not passed on.
                    onResult(Either.Left(Failure.ServerError()))
                }
            }
        )
    }

    /**
     * Returns null for a null json, or when data is absent, because the call on the missing object
     * throws and is caught. A missing is_sign reads as false.
     */
    private fun parseIsSign(json: JSONObject?) = if (json == null) null else
        try {
            json
                .optJSONObject("data")
                .optBoolean(
                    "is_sign"
                )
        } catch (e: Exception) {
            null
        }
}
