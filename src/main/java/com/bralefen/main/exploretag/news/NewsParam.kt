/*
 * Copies offset and num into the inherited request parameter map as strings.
 */
package com.bralefen.main.exploretag.news

import com.bralefen.kotlin.Params

data class NewsParam(val offset: Int, val num: Int ) : Params() {
    init {
        map["offset"] = "$offset"
        map["num"] = "$num"
    }
}
