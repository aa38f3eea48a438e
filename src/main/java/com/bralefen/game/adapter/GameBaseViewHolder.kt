/*
 * A sealed FeedViewHolder base, so its subclasses must sit in this package and module.
 */
package com.bralefen.game.adapter

import android.view.View
import com.bralefen.main.feed.FeedViewHolder

sealed class GameBaseViewHolder(private val view: View): FeedViewHolder(view)
