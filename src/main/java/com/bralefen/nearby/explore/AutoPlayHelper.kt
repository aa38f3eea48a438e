package com.bralefen.nearby.explore

import android.content.Context
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.play.BralefenPlayView

/**
 * An item of a nearby list that can play its live feed inline. [LiveAutoPlayController] looks for
 * it among the list's view holders: it builds its one shared player in the item's [context], hands
 * it over with [attachPlayView], passes on the player's events and stops the item with [stopPlay]
 * (the two forms of [BralefenPlayView.stopPlay]; with release the item frees its player).
 */
interface AutoPlayHelper {
    val context: Context

    fun attachPlayView(playView: BralefenPlayView)

    fun getFeed(): LiveFeed?

    fun isPlaying(): Boolean

    fun stopPlay()

    fun stopPlay(release: Boolean)

    fun onPlayFirstFrame()

    fun onBufferingStart()

    fun onBufferingStop()

    fun onError(what: Int, extra: Int)

    fun onPlayComplete()
}
