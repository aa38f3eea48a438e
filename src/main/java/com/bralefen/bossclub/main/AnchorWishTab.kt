/*
 * Gives the tab value equality: tabs match when roomInfo and source both match, and hashCode and
 * toString use the same two fields.
 */
package com.bralefen.bossclub.main

/**
 * 心愿清单Tab
 * @property source String
 * @property roomInfo RoomInfo
 */
class AnchorWishTab(val roomInfo: RoomInfo, val source: String): BossClubTabs() {

        override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if(other !is AnchorWishTab) {
            return false
        } else if (this.roomInfo != other.roomInfo) {
            return false
        } else if (this.source != other.source) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Multiplies the roomInfo hash by 31 and adds the source hash, so equal tabs hash alike;
        // hashes 2 and 5 give 67.
        return roomInfo.hashCode() * 31 + source.hashCode()
    }

    override fun toString(): String {
        return String.format("AnchorWishTab(roomInfo=%s, source=%s)", roomInfo, source)
    }
}
