/*
 * Parameters for a dislike request. liveid, authorid and reason are copied into the inherited map
 * at construction, and reason defaults to the literal "reason".
 */
package com.bralefen.home.notlike

import com.bralefen.kotlin.Params

data class NotLikeParams(val liveid: String, val authorid: String, val reason: String = "reason") : Params() {

    companion object {}

    init {
        map.put("liveid", liveid)
        map.put("authorid", authorid)
        map.put("reason", reason)
    }
}
