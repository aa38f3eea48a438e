/*
 * Maps explore items to their view holders. createViewHolder picks the holder class from the
 * item's subtype. bindViewHolder binds only when the holder and item types match.
 */
package com.bralefen.nearby.explore

import android.view.ViewGroup

/**
 * A mismatched pair, or any item subtype not listed, leaves the holder unbound without error.
 */
internal fun bindViewHolder(holder: SealedNearbyExploreViewHolder, item: SealedNearbyExploreItem, position: Int) {
    when {
        holder is LiveSmallViewHolder && item is SealedNearbyExploreItem.LiveSmall -> holder.bind(item, position)
        holder is PictureViewHolder && item is SealedNearbyExploreItem.Picture -> holder.bind(item)
        holder is AdsViewHolder && item is SealedNearbyExploreItem.Ads -> holder.bind(item)
        holder is LiveBigViewHolder && item is SealedNearbyExploreItem.LiveBig -> holder.bind(item, position)
    }
}

/**
 * Other subtypes, such as Row1With2, fall back to a LiveSmall holder, which bindViewHolder then
 * never binds.
 */
internal fun createViewHolder(
    item: SealedNearbyExploreItem,
    view: ViewGroup,
    listener: NearbyExploreAdapter.Listener
): SealedNearbyExploreViewHolder = when(item) {
    is SealedNearbyExploreItem.LiveSmall -> LiveSmallViewHolder.create(view, listener)
    is SealedNearbyExploreItem.Picture -> PictureViewHolder.create(view, listener)
    is SealedNearbyExploreItem.Ads -> AdsViewHolder.create(view, listener)
    is SealedNearbyExploreItem.LiveBig -> LiveBigViewHolder.create(view, listener)
    else -> LiveSmallViewHolder.create(view, listener)
}
