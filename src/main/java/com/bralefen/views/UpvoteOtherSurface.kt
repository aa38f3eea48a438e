package com.bralefen.views

import android.content.Context
import android.graphics.Bitmap
import com.bralefen.bean.event.UpvoteReceiveEvent
import com.bralefen.utils.DisplayUtils

/**
 * The praise layer for other viewers' upvotes: each upvote received floats up [UpvoteReceiveEvent.randomNum]
 * hearts (at least one, at most five) in the colour its [UpvoteReceiveEvent.resource] picks.
 */
class UpvoteOtherSurface(context: Context) : VoteSurface(context) {

    private val hearts: List<Bitmap> by lazy {
        val size = DisplayUtils.dip2px(24f)
        HEART_COLORS.map { makeHeart(size, it) }
    }

    fun receiveUpvote(upvote: UpvoteReceiveEvent) {
        val count = (upvote.randomNum ?: 1).coerceIn(1, MAX_PER_UPVOTE)
        val index = (upvote.resource ?: 0).let { if (it < 0) 0 else it % hearts.size }
        repeat(count) { addFloat(hearts[index], -1) }
    }

    fun stop() {
        stopDrawing()
    }

    private companion object {
        const val MAX_PER_UPVOTE = 5
        val HEART_COLORS = listOf(0xFFFF4D6D.toInt(), 0xFFFFA53D.toInt(), 0xFF4DA6FF.toInt(), 0xFF9B4DFF.toInt())
    }
}
