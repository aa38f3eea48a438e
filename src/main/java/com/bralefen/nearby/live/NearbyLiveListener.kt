package com.bralefen.nearby.live

import android.view.View

/** What the nearby live list asks of its host. */
interface NearbyLiveListener

/** A tap on a card of the nearby lives or voice lives: the host opens its live. */
interface NearbyGridLiveListener : NearbyLiveListener {
    fun onLiveClick(view: View, feed: CommonNearbyLiveFeed)
}
