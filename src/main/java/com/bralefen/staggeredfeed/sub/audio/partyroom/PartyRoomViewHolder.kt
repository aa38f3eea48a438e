package com.bralefen.staggeredfeed.sub.audio.partyroom

import android.view.View
import com.bralefen.main.feed.FeedViewHolder

/**
 * A row of the party-room list that shows items of type [T]; PartyRoomAdapter binds each kind
 * through its own bind.
 */
abstract class PartyRoomViewHolder<T>(view: View) : FeedViewHolder(view)
