/*
 * Passes the given follow ids to the fragment's followManager.checkFollow, converting the set to a
 * list first.
 */
package com.bralefen.detail.watch.live

internal suspend fun applyLinkRoomFollows(
    fragment: LiveWatchContainerFragment,
    followIds: Set<String>
) {
    fragment.followManager.checkFollow(followIds.toList())
}
