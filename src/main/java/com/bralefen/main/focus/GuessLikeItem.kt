package com.bralefen.main.focus

import com.bralefen.bean.feed.BaseFeed

/**
 * Written for the build: the first commit lacks it. A row of the guess-you-like list
 * (GuessLikeAdapter): the live feeds of Feed/getGuessLives.
 */
sealed class GuessLikeItem {
    abstract val feed: BaseFeed?

    data class Lives(override val feed: BaseFeed?) : GuessLikeItem()
}
