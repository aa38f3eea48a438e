/*
 * Parcelable notice with an optional list of strings and optional text.
 */
package com.bralefen.live.newlivecover

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CoverNotice(
    val coverVal: List<String>?,
    val text: String?
) : Parcelable
