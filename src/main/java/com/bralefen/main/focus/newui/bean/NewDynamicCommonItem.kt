/*
 * One entry of a NewDynamicCommon list; Gson reads the JSON keys clk_scheme and live_id into
 * scheme and liveId.
 */
package com.bralefen.main.focus.newui.bean

import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred
import com.google.gson.annotations.SerializedName

/**
 * currentHeat and image are mutable and default to null, so they can be set after construction.
 */
@Keep
@StabilityInferred(parameters = 0)
data class NewDynamicCommonItem(
    val living: Boolean,
    val name: String,
    val avatar: String,
    @SerializedName("clk_scheme") val scheme: String,
    @SerializedName("live_id") val liveId: String,
    var currentHeat: Int? = null,
    var image: String? = null,
)
