/*
 * Parcelable model of a wish, with remaining time, gift details, task progress and a percentage.
 */
package com.bralefen.bossclub.wish.my

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class MyWish(
    var leftTime: Long,
    val icon: String,
    val wishDesc: String,
    val progress: Progress,
    val percent: Long,
    val giftId: String,
) : Parcelable {

    /**
     * True only when percent is strictly above 100, so a value of exactly 100 returns false.
     */
    fun showPercent(): Boolean = percent > 100

    @Parcelize
    data class Progress(val progress: Long, val max: Long) : Parcelable {
        /**
         * Evaluated once when the object is built; for example, progress 5 with max 5 counts as
         * finished.
         */
        val finished: Boolean = progress >= max
    }

}
