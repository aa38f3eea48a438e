/*
 * Fetches an anchor's award list with a GET request to the club host's getAward endpoint. The
 * response's JSON "data" array is parsed into GetAccompanyGiftService.Detail objects, and the
 * result or failure goes to the caller's callback.
 */
package com.bralefen.fansgroup.accompany.service

import com.engine.utils.JSONUtils
import com.bralefen.XpackConfig
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpGetHelper
import org.json.JSONObject

object GetAccompanyAwardServiceImpl :
    GetAccompanyAwardService {

    /**
     * Only the "data" array is read; other fields of the response are ignored.
     */
    private fun parseDetails(jsonObject: JSONObject): List<GetAccompanyGiftService.Detail> {
        // A missing or non-array "data" field makes this null, and that null is what
        // JSONUtils.fromJsonArray receives.
        val array = jsonObject.optJSONArray("data")?.toString()
        return JSONUtils.fromJsonArray(
            Array<GetAccompanyGiftService.Detail>::class.java,
            array
        )
    }

    override fun fetch(
        params: GetAccompanyAwardService.Param,
        onResult: (Either<Failure, List<GetAccompanyGiftService.Detail>>) -> Unit
    ) {
        // The URL is built on each call, so every request reads the current getFValue().
        HttpGetHelper.requestSecurityPure(
            "https://${HttpConstant.CLUB_HOST}/ClubSign/getAward?f=${XpackConfig.getFValue()}",
            params,
            parser = ::parseDetails,
            onResult = onResult
        )
    }
}
