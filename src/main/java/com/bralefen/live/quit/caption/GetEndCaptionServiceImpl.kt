/*
 * Fetches caption data with an HTTP GET to the sendCredits path and turns the JSON body into an
 * EndCaptionEntity. request hands the URL, params and parser to HttpGetHelper.requestModel, along
 * with the caller's transform and onResult callbacks. The parser wraps parseEntity, which reads
 * the gift, fans and watch arrays through parseItems into item lists.
 */
package com.bralefen.live.quit.caption

import com.bralefen.bean.feed.IParser
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.network.HttpGetHelper
import com.bralefen.network.HttpConstant
import org.json.JSONArray
import org.json.JSONObject

object GetEndCaptionServiceImpl :
    GetService<GetEndCaptionParams, EndCaptionEntity> {
    private val URL = "https://" + HttpConstant.API_HOST + "/live/sendCredits"

    private fun parseEntity(obj: JSONObject) = EndCaptionEntity(
        gift = parseItems(obj.optJSONArray("gift")),
        fans = parseItems(obj.optJSONArray("fans")),
        watch = parseItems(obj.optJSONArray("watch")))

    private fun parseItems(arr: JSONArray?): List<CaptionItemEntity> {
        // A missing array yields an empty list, so the entity's lists are never null.
        if (arr == null) return emptyList()
        return buildList {
            for (i in 0 until arr.length()) {
                // Elements that are not JSON objects are skipped rather than failing the whole
                // parse.
                val obj = arr.get(i) as? JSONObject ?: continue
                add(
                    CaptionItemEntity(
                        uid = obj.optString("uid") ?: "",
                        nickname = obj.optString("nickname") ?: ""))
            }
        }
    }

    val parser = IParser(::parseEntity)

    override fun <T> request(
        params: GetEndCaptionParams,
        onResult: (Either<Failure, T>) -> Unit,
        transform: (EndCaptionEntity) -> T) {
        HttpGetHelper.requestModel(URL, params, parser, onResult, transform, EndCaptionEntity::class.java)
    }
}
