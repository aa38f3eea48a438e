package com.bralefen.bossclub.core

import com.bralefen.env.AppEnvLite
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetServiceE
import com.bralefen.kotlin.ParamsAny
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpGetHelper
import com.bralefen.network.HttpUtilsLite
import com.bralefen.network.R
import com.bralefen.utils.StringUtilsLite
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import org.json.JSONObject

class BossClubService<out T : Any, in P : ParamsAny>(
    private val path: String,
    val parse: (JSONObject) -> T,
    private val failureFun: (HttpError?, Int, String?, JSONObject?) -> Failure = HttpGetHelper::defaultFailureFun,
    private val checkData: Boolean = true
) : GetServiceE<P, T> {

    override fun run(
        params: P,
        onResult: (Either<Failure, T>) -> Unit
    ) {
        // Network availability is checked first, so when offline no request is sent and onResult
        // gets a MsgFailure with the network-unavailable text instead.
        if (HttpUtilsLite.isNetworkAvailable(AppEnvLite.getContext())) {
            // The path is appended straight after the host with no separator added, so it must
            // begin with "/".
            val url = "https://" + HttpConstant.API_HOST + path
            HttpGetHelper.requestSecurityX(
                url,
                params,
                { parse(it) },
                onResult,
                failureFun,
                checkData,
                { jsonRequest ->
                    jsonRequest.addHeader("Accept", "application/octet-stream")
                },
                "application/json".toMediaTypeOrNull()
            )
        } else {
            onResult(Either.Left(Failure.MsgFailure(StringUtilsLite.getString(R.string.network_unavailable))))
        }
    }

    companion object

}
