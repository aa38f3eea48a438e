/*
 * Puts the given offset and a fixed num of 20 into the inherited map.
 */
package com.bralefen.main.focus.guesslike

import com.bralefen.kotlin.Params

data class GuessLikeParams(private val offset: String) : Params() {

    init {
        map["offset"] = offset
        map["num"] = "20"
    }
}
