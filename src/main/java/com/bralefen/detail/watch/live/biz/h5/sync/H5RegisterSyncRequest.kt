/*
 * Holds the optional id lists a web page registers for sync and derives one key set from them.
 */
package com.bralefen.detail.watch.live.biz.h5.sync

import androidx.annotation.Keep

@Keep
class H5RegisterSyncRequest(
    val liveid: List<String>?,
    val authorid: List<String>?,
    val link_room_id: List<String>?,
    val proomid: List<String>?,
    val multi_room_link_id: List<String>?,
    val game_room_id: List<String>?,
    val customIdSync: List<H5SyncCustom>?,
) {

    /**
     * Rebuilt on each read; null lists count as empty, and the Set collapses an id that appears in
     * several lists to one entry.
     */
    val allKeys: Set<String>
        get() = with(mutableListOf<String>()) {
            addAll(liveid.orEmpty())
            addAll(authorid.orEmpty())
            addAll(link_room_id.orEmpty())
            addAll(game_room_id.orEmpty())
            addAll(customIdSync.orEmpty().map { it.key })
            toSet()
        }

}
