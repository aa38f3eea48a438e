/*
 * Carries guide text and a guide picture, mapped from JSON keys guide_content and guide_eg_pic;
 * both nullable.
 */
package com.bralefen.live.prepare.bean

import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class LiveIntroduce(
    @SerializedName("guide_content") val content: String?,
    @SerializedName("guide_eg_pic") val guidePic: String?
) : Parcelable
