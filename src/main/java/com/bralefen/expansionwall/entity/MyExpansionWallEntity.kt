/*
 * Gson-mapped wrapper pairing an optional detail with the category_data list and the
 * impressions_tag strings; any absent key leaves its field null.
 */
package com.bralefen.expansionwall.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class MyExpansionWallEntity(
    val detail: MyExpansionWallDetail? = null,
    @SerializedName("category_data")
    val categoryData: List<ExpansionWallCategoryData>? = null,
    @SerializedName("impressions_tag")
    val tags: List<String>? = null
)
