/*
 * Holds the skill details nested in an anchor item; price is a non-null Int and every other field
 * may be null.
 */
package com.bralefen.game.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GameTeamAnchorItemSkill(
    val name: String?,
    val segment: List<String>?,
    val pic: String?,
    val price: Int,
    @SerializedName("price_unit")
    val priceUnit: String?,
    val description: String?,
)
