/*
 * Request parameters with an optional id.
 */
package com.bralefen.expansionwall.viewmodel

import com.bralefen.kotlin.Params

data class Param (private val id: Int) : Params() {
    init {
        // -1 表示不带 id 参数
        if (id!=-1){
            // Stored as text, so 42 becomes "42".
            map["id"] = id.toString()
        }

    }
}
