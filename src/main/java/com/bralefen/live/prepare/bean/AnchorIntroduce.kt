/*
 * Holds three nullable values that Gson reads from JSON, with auto_switch renamed, and that
 * Android can pass around as a Parcelable.
 */
package com.bralefen.live.prepare.bean

import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class AnchorIntroduce(
    val status: Boolean? = null,
    @SerializedName("auto_switch")
    val autoSwitch: Boolean? = null,
    val content: String? = null
) : Parcelable
