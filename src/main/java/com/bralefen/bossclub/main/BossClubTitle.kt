/*
 * Sealed header data for a club page. source turns the anchor and joined flags into a label, and
 * isManager reads through to roomInfo.
 */
package com.bralefen.bossclub.main

sealed class BossClubTitle {
    abstract val roomInfo: RoomInfo
    abstract val avatar: String
    abstract val name: String
    abstract var clubName: String
    abstract val bossCount: Long
    abstract val monthRank: String
    abstract val scoreInfo: BossClubScoreInfo
    abstract val isAuchor: Boolean
    abstract val joined: Boolean

    /**
     * The anchor check comes first, so an anchor who is also joined still gives "Anchor".
     */
    val source: String
        get() {
            return if (isAuchor) {
                "Anchor"
            } else {
                if (joined) {
                    "UserJoined"
                } else {
                    "UserNotJoin"
                }
            }
        }
    val isManager: Boolean
        get() {
            return roomInfo.isManager
        }
}
