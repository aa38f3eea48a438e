/*
 * Parcelable result for auto-renewal calls, carrying nothing but Unit.
 */
package com.bralefen.fansgroup.joined.service

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class AutoChargeResult(
    val unit: Unit
) : Parcelable
