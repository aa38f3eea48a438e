/*
 * Holds a feed's relateid, its 3D and virtual gift support flags and tjdot as a Parcelable value.
 */
package com.bralefen.giftnew

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class SimpleFeed(
    val relateid: String,
    val support3DGift: Boolean?,
    val isSupportVirtualGift: Boolean?,
    val tjdot: String?
) : Parcelable
