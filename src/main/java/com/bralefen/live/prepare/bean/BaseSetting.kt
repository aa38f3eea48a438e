/*
 * Combines a live introduction, under JSON key live_introduce, with a like field of option lists;
 * both nullable.
 */
package com.bralefen.live.prepare.bean

import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class BaseSetting(
    @SerializedName("live_introduce") val liveIntroduce: LiveIntroduce?,
    val like: OptionItem?
) : Parcelable
