/*
 * Parcelable set of feed fields (sn, image, heat, pull URL, relateid), each nullable.
 */
package com.bralefen.live.leave

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class FeedDetail(
    val sn: String?,
    val image: String?,
    val current_heat: Int?,
    val pull_url: String?,
    val relateid: String?
) : Parcelable
