/*
 * Parcelable pair of the usign and usign_ext values, both nullable.
 */
package com.bralefen.live.leave

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class RelayInfo(val usign: String?, val usign_ext: String?) : Parcelable
