/*
 * Sealed base for news holders, so every subclass must live in this package and module.
 */
package com.bralefen.main.exploretag.news

import android.view.View
import com.bralefen.main.feed.FeedViewHolder

sealed class NewsBaseViewHolder(private val v: View) : FeedViewHolder(v)
