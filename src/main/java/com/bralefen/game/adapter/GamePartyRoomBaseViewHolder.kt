/*
 * Sealed base for the game party-room view holders.
 */
package com.bralefen.game.adapter

import android.view.View
import com.bralefen.main.feed.FeedViewHolder

sealed class GamePartyRoomBaseViewHolder(private val rootView: View) : FeedViewHolder(rootView) {

}
