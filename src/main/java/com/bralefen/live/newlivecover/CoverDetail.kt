/*
 * Parcelable cover record holding the image URL, audit status, win flag and optional rate string
 * that the cover view holder reads.
 */
package com.bralefen.live.newlivecover

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CoverDetail(
    val uid: String,
    val uniqId: String,
    val img: String,
    val createdAt: String,
    val auditStatus: Int,
    val win: Int,
    val coverRate: String?
) : Parcelable
