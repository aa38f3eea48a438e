/*
 * Resolves an id name from SyncObservable to the matching id value supplied at construction, with
 * defaultId as the fallback for any name it does not know.
 */
package com.bralefen.detail.watch.live.dyview

class SyncIdValueFinder(
    private val liveid: String,
    private val authorid: String,
    private val linkRoomId: String,
    private val proomid: String,
    private val gameId: String,
    private val multiRoomLinkId: String,
    private val defaultId: String
) {
    /**
     * Names outside idNames return defaultId. So does any name in the set that has no branch here.
     * For example, "game_room_id" returns gameId and "room" returns defaultId.
     */
    fun findValue(idName: String): String {
        if (idName in SyncObservable.idNames) {
            return when (idName) {
                SyncObservable.liveIdName -> liveid
                SyncObservable.linkRoomIdName -> linkRoomId
                SyncObservable.authorIdName -> authorid
                SyncObservable.gameIdName -> gameId
                SyncObservable.proomIdName -> proomid
                SyncObservable.multiRoomLinkIdName -> multiRoomLinkId
                else -> defaultId
            }
        } else {
            return defaultId
        }
    }
}
