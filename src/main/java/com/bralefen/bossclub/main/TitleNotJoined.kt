/*
 * Parcelable title data for a boss club the viewer has not joined; @Parcelize parcels only
 * constructor properties, so joined stays false after restore.
 */
package com.bralefen.bossclub.main

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
class TitleNotJoined(
        override val name: String,
        override val avatar: String,
        override val scoreInfo: BossClubScoreInfo,
        override val bossCount: Long,
        override val monthRank: String,
        override val isAuchor: Boolean,
        override val roomInfo: RoomInfo,
        override var clubName: String): BossClubTitle(), Parcelable {
    override val joined = false
}
