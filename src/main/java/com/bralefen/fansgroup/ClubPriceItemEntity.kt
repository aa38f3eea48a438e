/*
 * Parcelable price entry whose fields may all be null.
 */
package com.bralefen.fansgroup

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class ClubPriceItemEntity(val type: Int?, val day: Int?, val bean: Int?) : Parcelable
