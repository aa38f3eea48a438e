/*
 * Stores the requested count as text in the inherited params map.
 */
package com.bralefen.main.focus.newui

import com.bralefen.kotlin.Params

data class RecommendUserParam(private val num:Int):Params(){
    init {
        map["num"] = num.toString()
    }
}
