/*
 * Builds the not-like request parameters, copying liveid, authorid and reason into the inherited
 * parameter map at construction.
 */
package com.bralefen.main.exploretag.negativefeedback

import com.bralefen.kotlin.Params

data class NotLikeParams(val liveid: String, val authorid: String, val reason: String = REASON) : Params() {

    init {
        paramMap()["liveid"] = liveid
        paramMap()["authorid"] = authorid
        paramMap()["reason"] = reason
    }

    companion object {
        const val REASON = "reason"
    }
}
