/*
 * Issues GET requests to the getNearby feed endpoint and parses responses as FocusData. fetch
 * returns the request built by HttpGetHelper. fetchWithTransform also takes a result callback and
 * a function that turns the parsed FocusData into the caller's type T.
 */
package com.bralefen.nearby.live

import com.bralefen.bean.feed.FocusData
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.network.HttpConstant

object GetNearbyLiveService {
    private val feedUrl = "http://${HttpConstant.HOST}/feed/getNearby"
    private val parser = FocusData.FocusDataParser()

    fun fetch(params: GetNearbyLiveParams) = HttpGetHelper.createRequest(feedUrl, params, parser, FocusData::class.java)

    fun <T> fetchWithTransform(
        params: GetNearbyLiveParams,
        onResult: (Either<Failure, T>) -> Unit,
        transForm: (FocusData) -> T
    ) = HttpGetHelper.requestWithTransform(feedUrl, params, FocusDataParser, onResult, transForm, FocusData::class.java)
}
