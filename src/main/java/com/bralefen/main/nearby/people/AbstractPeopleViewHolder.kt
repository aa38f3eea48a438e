/*
 * Sealed FeedViewHolder base, so its set of subclasses is closed.
 */
package com.bralefen.main.nearby.people

import android.view.View

import com.bralefen.main.feed.FeedViewHolder

sealed class AbstractPeopleViewHolder(itemView: View) : FeedViewHolder(itemView) {
}
