/*
 * Response model holding a nullable info; @Keep spares it from shrinking, @Parcelize generates
 * parceling.
 */
package com.bralefen.live.selection

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class SelectionVideoEntity(val info: SelectionVideoInfo?) : Parcelable
