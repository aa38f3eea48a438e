package com.bralefen.nearby.live

import com.bralefen.bean.feed.FocusData
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.network.HttpConstant

/** A page of the lives near the user's position (feed/getNearby). */
object GetNearbyLiveUseCase : UseCase<NearbyLiveFeedList, GetNearbyLiveParams>() {
    override fun run(params: GetNearbyLiveParams, onResult: (Either<Failure, NearbyLiveFeedList>) -> Unit) {
        GetNearbyLiveService.fetchWithTransform(params, onResult) { it.toNearbyLiveFeedList() }
    }
}

/** A page of the lives of the users whose city is unknown: the named feed list FEED/FEEDS_BY_NAME. */
object GetUnknownCityUseCase : UseCase<NearbyLiveFeedList, GetUnknownCityLiveParams>() {
    override fun run(params: GetUnknownCityLiveParams, onResult: (Either<Failure, NearbyLiveFeedList>) -> Unit) {
        HttpGetHelper.requestWithTransform(HttpConstant.FEED.FEEDS_BY_NAME, params, FocusDataParser, onResult,
            { data: FocusData -> data.toNearbyLiveFeedList() }, FocusData::class.java)
    }
}

/** The public voice rooms (Proom/GET_PUBLIC_ROOMS): a page of feeds with the name of their section. */
object GetVoiceLiveService {
    fun <T> fetchWithTransform(
        params: GetPublicRoomParams,
        onResult: (Either<Failure, T>) -> Unit,
        transForm: (NamedFocusData) -> T
    ) = HttpGetHelper.requestWithTransform(HttpConstant.Proom.GET_PUBLIC_ROOMS, params, NamedFocusDataParser, onResult,
        transForm, NamedFocusData::class.java)
}
