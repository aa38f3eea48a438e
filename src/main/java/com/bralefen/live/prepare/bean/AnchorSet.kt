/*
 * Groups the introduce, live-time and tag objects under the JSON keys live_introduce, live_time
 * and like, each nullable.
 */
package com.bralefen.live.prepare.bean

import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Unlike its parts, no property has a default, so code building it must pass all three arguments.
 */
@Keep
@Parcelize
data class AnchorSet(
    @SerializedName("live_introduce")
    val anchorIntroduce: AnchorIntroduce?,
    @SerializedName("live_time")
    val anchorLiveTime: AnchorLiveTime?,
    @SerializedName("like")
    val anchorTag: AnchorTag?,
) : Parcelable
