/*
 * Sealed base for this list's view holders, so subclasses must share this package.
 */
package com.bralefen.fansgroup.joined

import android.view.View
import com.bralefen.main.feed.FeedViewHolder

sealed class JoinedViewHolder(view: View) : FeedViewHolder(view)
