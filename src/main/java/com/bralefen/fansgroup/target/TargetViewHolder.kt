/*
 * Sealed base for target rows, so its subclasses stay in this package and module.
 */
package com.bralefen.fansgroup.target

import android.view.View
import com.bralefen.main.feed.FeedViewHolder

sealed class TargetViewHolder(view: View) : FeedViewHolder(view) {
}
