/*
 * Parameters for a submit request.
 */
package com.bralefen.expansionwall.viewmodel

import com.bralefen.kotlin.Params

data class SaveParam (private val id: Int,private val content:String) : Params() {
    init {
        // The constructor's id is sent under the key category_id.
        map["category_id"] = id.toString()
        map["content"] = content
    }
}
