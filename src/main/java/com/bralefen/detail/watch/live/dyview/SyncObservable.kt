/*
 * Pairs an expression variable key with the id name it binds to. The companion holds the six known
 * id names that SyncIdValueFinder turns into values.
 */
package com.bralefen.detail.watch.live.dyview

data class SyncObservable(
    val key: String,
    /**
     * 匹配id类型见 [idNames]
     */
    val idName: String
) {
    companion object {
        val liveIdName = "liveid"
        val linkRoomIdName = "link_room_id"
        val authorIdName = "authorid"
        val gameIdName = "game_room_id"
        val proomIdName = "proomid"
        val multiRoomLinkIdName = "multi_room_link_id"

        /**
         * SyncIdValueFinder checks membership in this set before it picks a value; the order of
         * entries does not matter.
         */
        val idNames = setOf(
            linkRoomIdName,
            liveIdName,
            authorIdName,
            gameIdName,
            proomIdName,
            multiRoomLinkIdName
        )
    }
}
