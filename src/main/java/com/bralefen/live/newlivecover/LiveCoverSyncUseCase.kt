/*
 * Uploads the user's cover pictures to the cover-sync endpoint and reports the server's cover data
 * as an Either. execute serialises the params with toCoverJson into the profiles field, sets the
 * scene field, and runs the request asynchronously. The listener sends a Left on failure or on a
 * null body and a Right otherwise. toJsonArray and toCoverJson are the serialisation helpers this
 * request depends on.
 */
package com.bralefen.live.newlivecover

import com.bralefen.cac.CacManager
import com.bralefen.fansgroup.charge.MessageFailure
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import org.json.JSONArray
import org.json.JSONObject

class LiveCoverSyncUseCase : UseCase<LiveCoverSyncResult, LiveCoverSyncParams>() {
    override fun execute(params: LiveCoverSyncParams, onResult: (result: Either<Failure, LiveCoverSyncResult>) -> Unit) {
        val request = ModelRequest<LiveCoverData>(1, HttpConstant.LiveCover.COVER_SYNC, object : ModelRequestListener<LiveCoverData> {
            override fun onResponse(response: LiveCoverData?) {
                if (response == null) {
                    onResult(Either.Left(Failure.ServerError()))
                } else {
                    onResult(Either.Right(LiveCoverSyncResult(true, response)))
                }
            }

            override fun onAsyncResponse(response: LiveCoverData?) {
            }

            override fun onFailure(e: HttpError?, errno: Int, msg: String?, response: LiveCoverData?) {
                onResult(Either.Left(MessageFailure(msg ?: "")))
                // error 1189 is handed over to the CAC flow
                if (errno == 1189) {
                    val cacManager = CacManager()
                    cacManager.start()
                }
            }
        })
        request.addPostParameter("profiles", params.toCoverJson())
        request.addPostParameter("scene", if (params.firstSync) "1" else "0")
        HttpClient.executeAsync(request)
    }
}

fun Iterable<String>.toJsonArray() = JSONArray().apply {
    forEach {
        put(it)
    }
}

/**
 * Placeholders map to null and filterNotNull drops them, so three slots holding pictures a and b
 * give {"cover":["a","b"]} in slot order.
 */
fun LiveCoverSyncParams.toCoverJson(): String {
    val array = coverItems.map {
        when (it) {
            is CoverPicture -> it.pic.img
            is CoverPlusHolder -> null
        }
    }.filterNotNull().toJsonArray()
    val json = JSONObject().apply {
        put("cover", array)
    }
    return json.toString()
}
