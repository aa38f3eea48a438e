package com.bralefen.bossclub.main

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * The club page's title for a member (or the room's anchor): like [TitleNotJoined], plus whether
 * the membership is active.
 */
@Parcelize
class TitleJoined(
        override val name: String,
        override val avatar: String,
        override val scoreInfo: BossClubScoreInfo,
        override val bossCount: Long,
        override val monthRank: String,
        override val isAuchor: Boolean,
        override val roomInfo: RoomInfo,
        val isActive: Boolean,
        override var clubName: String): BossClubTitle(), Parcelable {
    override val joined: Boolean
        get() = true
}
