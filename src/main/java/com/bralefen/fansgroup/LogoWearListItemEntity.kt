/*
 * Parcelable club logo entry with identity, member level, logo state and wear state.
 */
package com.bralefen.fansgroup

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class LogoWearListItemEntity(
    val authorId: String?,
    val clubId: String?,
    val clubName: String?,
    val wearStatus: Int, //	1=佩戴；0=未佩戴
    val memberLevel: Int,
    val logoStatus: Int,
) : Parcelable {

    /**
     * Any nonzero wearStatus, not only 1, counts as worn.
     */
    fun isWear(): Boolean {
        return wearStatus != 0
    }
}
