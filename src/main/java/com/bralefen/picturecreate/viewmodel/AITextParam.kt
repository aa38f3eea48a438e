/*
 * Wraps a string as the "urls" entry of the request parameters.
 */
package com.bralefen.picturecreate.viewmodel

import com.bralefen.kotlin.Params

data class AITextParam(private val urls: String) : Params() {
    init {
        map["urls"] = urls
    }
}
