/*
 * Declares one callback, onHbRain, taking a single string.
 */
package com.bralefen.detail.watch.live.biz.upvote

interface LivePraiseContainer {
    fun onHbRain(fromHbRain: String)
}
