/*
 * Pairs voice and nearby parts, complete when both are non-null; a missing nearby part means no
 * feeds.
 */
package com.bralefen.nearby.live

data class NearbyLivePageWrapper(val voiceLiveWrapper: VoiceLiveWrapper?,
                                 val nearbyLiveWrapper: NearbyLiveWrapper?) {
    fun isComplete() = voiceLiveWrapper != null && nearbyLiveWrapper != null

    fun hasNearbyFeeds() = nearbyLiveWrapper?.lives?.isNotEmpty() ?: false
}
