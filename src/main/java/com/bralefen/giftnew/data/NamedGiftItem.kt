/*
 * Describes one named gift entry read from JSON: its gift name, start and end times, and receiver.
 */
package com.bralefen.giftnew.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.lidroid.xutils.BaseBean

/**
 * Gson maps the snake_case keys to these fields through SerializedName, while receiver keeps its
 * own name; every field defaults to null.
 */
@Keep
data class NamedGiftItem(
    @SerializedName("gift_name")
    val giftName: String? = null,
    @SerializedName("start_time")
    val startTime: Long? = null,
    @SerializedName("end_time")
    val endTime: Long? = null,
    val receiver: String? = null
) : BaseBean()
