/*
 * Gson-mapped game-team payload: underscore JSON keys map through SerializedName, and every field
 * except orderListScheme defaults to null.
 */
package com.bralefen.game.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GameTeamEntity(
    val barrages: List<BarragesItem>? = null,

    @SerializedName("anchor_list")
    val anchorList: AnchorList? = null,
    val rooms: List<Rooms>? = null,

    @SerializedName("order_list_scheme")
    val orderListScheme: String?
)
