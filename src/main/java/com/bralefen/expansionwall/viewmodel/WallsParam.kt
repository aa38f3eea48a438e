/*
 * Paging parameters for the feed list.
 */
package com.bralefen.expansionwall.viewmodel

import com.bralefen.kotlin.Params

data class WallsParam(private val offset:Int,private val num:Int) : Params() {
    init {
        // Both values go out as strings, so an offset of 20 becomes "20".
        map["offset"] = offset.toString()
        map["num"] = num.toString()
    }
}
