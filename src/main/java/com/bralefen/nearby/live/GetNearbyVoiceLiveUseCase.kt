/*
 * Loads public voice-live rooms through GetVoiceLiveService and turns the parsed, named result
 * into a VoiceLiveFeedList. Only BaseFocusFeed items are kept. A preview of at most maxCount of
 * them goes into a wrapper with a title, while the full filtered list is kept alongside it.
 */
package com.bralefen.nearby.live

import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase

object GetNearbyVoiceLiveUseCase : UseCase<VoiceLiveFeedList, GetPublicRoomParams>() {
    override fun run(params: GetPublicRoomParams, onResult: (Either<Failure, VoiceLiveFeedList>) -> Unit) {
        GetVoiceLiveService.fetchWithTransform(params, onResult, this::mapFocusDataToVoiceLiveFeed)
    }

    const val maxCount = 3

    fun mapFocusDataToVoiceLiveFeed(focusData: NamedFocusData): VoiceLiveFeedList {
        val feeds = focusData.data.feeds ?: return VoiceLiveFeedList(
            VoiceLiveWrapper.EMPTY,
            emptyList()
        )
        val focusFeeds = feeds.filterIsInstance<BaseFocusFeed>()
        val feedsMapped = focusFeeds
            .map {
                it.toVoiceLiveFeed()
            }
        return when {
            feedsMapped.isEmpty() -> VoiceLiveFeedList(
                VoiceLiveWrapper.EMPTY,
                emptyList()
            )
            else -> {
                // With 5 mapped feeds, 5 > 3 makes isMore true, so the preview holds the first 3
                // and the title is flagged; with exactly 3 feeds, the whole list is shown and the
                // flag is false.
                val isMore = feedsMapped.size > maxCount
                val feedsShow: List<NearbyVoiceLiveFeed> = when {
                    isMore -> feedsMapped.subList(0, maxCount)
                    else -> feedsMapped
                }
                val title = VoiceLiveTitle(focusData.name ?: "", isMore)
                val wrapper = VoiceLiveWrapper(title, feedsShow)
                VoiceLiveFeedList(wrapper, focusFeeds)
            }
        }
    }
}
