/*
 * Immutable, @Keep-marked holder of name, pic and a nullable GameTextBean.
 */
package com.bralefen.bean.feed

import androidx.annotation.Keep

@Keep
data class GameBean(val name: String, val pic: String, val game_text: GameTextBean?)
