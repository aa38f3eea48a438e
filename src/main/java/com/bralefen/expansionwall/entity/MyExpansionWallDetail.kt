/*
 * Gson-mapped detail record; JSON category_id fills categoryId, and any absent key leaves its
 * field null.
 */
package com.bralefen.expansionwall.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class MyExpansionWallDetail(
    val id: Int? = null,
    @SerializedName("category_id")
    val categoryId: Int? = null,
    val content: String? = null,
)
