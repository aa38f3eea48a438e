/*
 * Builds a TopFeedGridViewHolder: it creates a Builder from the view, the overlay color and the
 * bottom flag, runs the caller's setup block on that Builder, then calls build.
 */
@file:JvmName("TopDispatchViewHolderKt")

package com.bralefen.feeds.dispatch.recyclers

import androidx.constraintlayout.widget.ConstraintLayout

@JvmOverloads
fun createTopFeedGridViewHolder(
    view: ConstraintLayout,
    showNotLike: Boolean = false,
    overlayColor: Int? = null,
    showBottom: Boolean = true,
    init: TopFeedGridViewHolder.Builder.() -> Unit
): TopFeedGridViewHolder {
    return TopFeedGridViewHolder.Builder(view, overlayColor, showBottom).apply(init).build()
}
