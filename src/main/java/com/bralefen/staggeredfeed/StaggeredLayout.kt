package com.bralefen.staggeredfeed

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Lets the item view take the whole row of a staggered grid.
 */
fun setFullSpan(view: View) {
    val params = view.layoutParams as? StaggeredGridLayoutManager.LayoutParams
        ?: StaggeredGridLayoutManager.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
    params.isFullSpan = true
    view.layoutParams = params
}

/**
 * Gives an item view the layout params of a staggered grid cell (as wide as its column, as high
 * as its content), keeping the size it already asked for.
 */
fun View.applyStaggeredLayout() {
    val current = layoutParams
    if (current is StaggeredGridLayoutManager.LayoutParams) {
        return
    }
    layoutParams = if (current != null) {
        StaggeredGridLayoutManager.LayoutParams(current)
    } else {
        StaggeredGridLayoutManager.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }
}

/** The banner pages of these cards, reported as shown at [source]. */
fun List<com.bralefen.main.home.bean.CardInfo>.toBannerItems(source: String): List<com.bralefen.feeds.banner.BannerItem> =
    map { card ->
        com.bralefen.feeds.banner.BannerItem().apply {
            name = card.title
            image = card.image
            target = card.target
            firstSource = source
            secondSource = card.secondSource
        }
    }

/** Marks the view as shown to the user (a tag under R.id.staggered_exposed). */
fun View.markExposed() {
    setTag(R.id.staggered_exposed, true)
}
