/*
 * Game name, pic, and segment and gender string lists; every field is nullable.
 */
package com.bralefen.game.entity

import androidx.annotation.Keep

@Keep
data class Games(
    val name: String?,
    val pic: String?,
    val segment: List<String>?,
    val gender: List<String>?
)
