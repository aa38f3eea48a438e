/*
 * Fetches the fans-group charge prices for one anchor through FansGroupManagerV2 and reports them
 * to the caller as an Either. The JSON listener parses the response's "data" string into
 * FansGroupPriceBean entries, runs them through the caller's transform, and passes the outcome to
 * onResult. A failed request and an unreadable body both arrive as Left(ServerError).
 */
package com.bralefen.fansgroup.charge

import com.engine.utils.JSONUtils
import com.bralefen.fansgroup.FansGroupManagerV2
import com.bralefen.fansgroup.beanv2.FansGroupPriceBean
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequestListener
import org.json.JSONObject

class GetChargeServiceImpl : GetService<GetChargeParams, List<FansGroupPriceBean>> {
    override fun <T> run(
        params: GetChargeParams,
        onResult: (either: Either<Failure, T>) -> Unit,
        transform: (List<FansGroupPriceBean>) -> T
    ) {
        FansGroupManagerV2.getInstance().getChargePrices(params.anchorId, object : JsonRequestListener {
            // The HTTP error, code and message are dropped, so callers cannot tell this case from
            // a parse failure.
            override fun onFailure(error: HttpError?, code: Int, message: String?, json: JSONObject?) {
                onResult(Either.Left(Failure.ServerError()))
            }

            override fun onResponse(json: JSONObject?) {
                // Any exception while reading "data" or parsing it becomes null; transform is
                // called outside this try, so its exceptions are not caught here.
                val feed = try {
                    JSONUtils.fromJsonArray(Array<FansGroupPriceBean>::class.java, json?.getString("data"))
                } catch (e: Exception) {
                    null
                }
                val either: Either<Failure, T> = if (feed == null) {
                    Either.Left(Failure.ServerError())
                } else {
                    Either.Right(transform(feed))
                }
                onResult(either)
            }
        })
    }
}
