/*
 * Sealed base for view holders of the joined club list.
 */
package com.bralefen.bossclub.joined

import android.view.View
import com.bralefen.main.feed.FeedViewHolder

sealed class JoinedViewHolder(view: View) : FeedViewHolder(view)
