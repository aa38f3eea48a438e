/*
 * Carries an optional pop-up text that can travel through a Parcel.
 */
package com.bralefen.live.newlivecover

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CoverPop(val text: String?) : Parcelable
