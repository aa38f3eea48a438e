/*
 * Wraps one wall response: the list of entries, the my_declaration item, and more/offset values
 * describing paging.
 */
package com.bralefen.expansionwall.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ExpansionWalls(
    val more: Boolean = false,
    val offset: Int = 0,
    @SerializedName("my_declaration") val myDeclaration: ExpansionWallItem? = null,
    val list: List<ExpansionWallItem>? = null
)
