/*
 * Maps the snake_case JSON keys onto camelCase properties through Gson, and is Parcelable so it
 * can travel in a Bundle.
 */
package com.bralefen.live.prepare.bean

import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * longTime is the only non-null property and falls back to 0 when it is not supplied.
 */
@Keep
@Parcelize
data class AnchorLiveTime(
    @SerializedName("next_time")
    val nextTime: Long? = null,
    @SerializedName("long_time")
    val longTime: Int = 0,
    @SerializedName("repeat_switch")
    val repeatSwitch: Boolean? = null,
    @SerializedName("repeat_weekly")
    val repeatWeekly: List<String>? = null,
    @SerializedName("show_switch")
    val showSwitch: Boolean? = null
) : Parcelable
