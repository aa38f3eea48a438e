/*
 * Holds one card attached to an anchor item; every field is a nullable string, with ad_param
 * mapped to adParam.
 */
package com.bralefen.game.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GameTeamCards(
    val title: String?,
    val image: String?,
    val target: String?,
    val position: String?,

    @SerializedName("ad_param")
    val adParam: String?,

    val appname: String?,
    val type: String?,
)
