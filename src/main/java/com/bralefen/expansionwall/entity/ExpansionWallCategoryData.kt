/*
 * Describes one wall category as Gson reads it from JSON.
 */
package com.bralefen.expansionwall.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so missing JSON keys leave categoryId at -1 and categoryIcon as an
 * empty string.
 */
@Keep
data class ExpansionWallCategoryData(
    @SerializedName("category_id") val categoryId: Int = -1,
    @SerializedName("category_title") val categoryTitle: String? = null,
    @SerializedName("category_image") val categoryIcon: String = "",
    @SerializedName("example_content") val exampleContents: List<String>? = null
)
