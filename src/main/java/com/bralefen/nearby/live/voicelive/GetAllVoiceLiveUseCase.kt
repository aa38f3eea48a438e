package com.bralefen.nearby.live.voicelive

import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.nearby.live.GetPublicRoomParams
import com.bralefen.nearby.live.GetVoiceLiveService

/** A page of all public voice rooms, titled with the name that the server gives the section. */
object GetAllVoiceLiveUseCase : UseCase<VoiceLiveFeedWithTitle, GetPublicRoomParams>() {
    override fun run(params: GetPublicRoomParams, onResult: (Either<Failure, VoiceLiveFeedWithTitle>) -> Unit) {
        GetVoiceLiveService.fetchWithTransform(params, onResult) { named ->
            val feeds = named.data.feeds?.filterIsInstance<BaseFocusFeed>() ?: emptyList()
            val page = FeedListWrapper(feeds.map { card(it) }, named.data.offset, named.data.more)
            VoiceLiveFeedWithTitle(named.name?.takeIf { it.isNotEmpty() }, page, feeds)
        }
    }

    private fun card(feed: BaseFocusFeed) = VoiceLiveFeed(
        feed.relateid ?: "", feed.image ?: "", feed.corner_small ?: "", feed.watches, feed.title ?: "",
        feed.author?.nickname, feed.location
    )
}
