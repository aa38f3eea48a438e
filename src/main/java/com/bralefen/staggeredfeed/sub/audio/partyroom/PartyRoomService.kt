package com.bralefen.staggeredfeed.sub.audio.partyroom

import com.bralefen.bean.feed.FocusData
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelAdapterRequest
import com.bralefen.network.Request.ModelRequestListener

/**
 * Loads a page of party-room feeds (GET FEED/PARTY_ROOM_FEED with the anchor's uid and the page
 * offset, "0" for the first page) and hands the parsed page, or the failure, to the callback on the
 * main thread.
 */
object PartyRoomService {

    fun loadPartyRooms(params: PartyRoomParams, onResult: (Either<Failure, FocusData>) -> Unit) {
        val request = ModelAdapterRequest<FocusData>(0, HttpConstant.FEED.PARTY_ROOM_FEED)
        request.setParser(FocusData.FocusDataParser())
        request.addGetParameter("uid", params.anchorId.orEmpty())
        request.addGetParameter("offset", params.offset ?: "0")
        request.setModelListener(object : ModelRequestListener<FocusData> {
            override fun onAsyncResponse(bean: FocusData?) {
            }

            override fun onResponse(bean: FocusData?) {
                if (bean == null) {
                    onResult(Either.Left(Failure.MsgFailure("")))
                } else {
                    onResult(Either.Right(bean))
                }
            }

            override fun onFailure(e: HttpError?, errno: Int, msg: String?, bean: FocusData?) {
                onResult(Either.Left(Failure.MsgFailure(msg.orEmpty())))
            }
        })
        HttpClient.executeAsync(request)
    }
}
