/*
 * Wraps one topic string as request params.
 */
package com.bralefen.main.exploretag.topic

import com.bralefen.kotlin.Params

data class TopicParam(
    private val topic: String
) : Params() {
    init {
        // Set once, at construction, under key "topic".
        map["topic"] = topic
    }
}
