/*
 * Pairs a category with tags, read from JSON key tag_list and passed between components via
 * Parcelable.
 */
package com.bralefen.live.prepare.bean

import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class BaseItem(
    val category: String? = null,
    @SerializedName("tag_list")
    val tagList: ArrayList<String>? = null
) : Parcelable
