/*
 * Carries a gift's id, name and category type as a Parcelable value; every field may be null.
 */
package com.bralefen.giftnew

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class SelectGiftData(
    val giftId: String?,
    val giftName: String?,
    val categoryType: Int?,
) : Parcelable
