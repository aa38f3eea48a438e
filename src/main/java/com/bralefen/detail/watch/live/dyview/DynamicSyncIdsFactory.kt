/*
 * Builds DynamicSyncIds, mapping a null multi-link or game id to an empty string.
 */
package com.bralefen.detail.watch.live.dyview

fun createDynamicSyncIds(
    linkRoomId: String,
    multiLinkId: String?,
    gameId: String?,
): DyViewFragment.DynamicSyncIds {
    return DyViewFragment.DynamicSyncIds(
        linkRoomId,
        multiLinkId ?: "",
        gameId ?: "",
    )
}
