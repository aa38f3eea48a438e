/*
 * A piece of display text paired with an integer highlight value.
 */
package com.bralefen.bean.feed

import androidx.annotation.Keep

@Keep
data class GameTextBean(
    val text: String,
    val highlight: Int
)
