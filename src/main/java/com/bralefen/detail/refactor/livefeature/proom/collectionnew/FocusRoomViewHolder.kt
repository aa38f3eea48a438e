/*
 * Sealed base for the followed-room list's view holders, built on FeedViewHolder.
 */
package com.bralefen.detail.refactor.livefeature.proom.collectionnew

import android.view.View
import com.bralefen.main.feed.FeedViewHolder

sealed class FocusRoomViewHolder(view: View) : FeedViewHolder(view) {
}
