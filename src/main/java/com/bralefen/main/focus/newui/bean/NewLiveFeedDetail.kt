/*
 * Holds a live feed's display data; Gson reads relateid, current_heat and publicroom into renamed
 * properties.
 */
package com.bralefen.main.focus.newui.bean

import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred
import com.google.gson.annotations.SerializedName

/**
 * publicRoomId is the only nullable property, and it defaults to null when omitted in Kotlin
 * construction.
 */
@Keep
@StabilityInferred(parameters = 1)
data class NewLiveFeedDetail(
    val title: String,
    val image: String,
    @SerializedName("relateid") val relateId: String,
    @SerializedName("current_heat") val currentHeat: Int,
    @SerializedName("publicroom") val publicRoomId: String? = null,
    val desc: String,
)
