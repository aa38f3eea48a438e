/*
 * Adds nothing to FeedViewHolder, and ExpansionWallViewHolder extends it.
 */
package com.bralefen.expansionwall.adapter

import android.view.View
import com.bralefen.main.feed.FeedViewHolder

abstract class WallBaseViewHolder(private val view: View) : FeedViewHolder(view) {

}
