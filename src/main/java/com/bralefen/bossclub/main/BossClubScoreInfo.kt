/*
 * Parcelable level, with the current score and the score it is aiming for.
 */
package com.bralefen.bossclub.main

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class BossClubScoreInfo(val level: Int, val score: Long, val targetScore:Long) :  Parcelable {

}
