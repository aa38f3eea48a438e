/*
 * Mirrors each non-null favorited flag onto the like icon's selected state; null emissions are
 * skipped, so the icon keeps its last state.
 */
package com.bralefen.detail.watch.dynamic

import kotlinx.coroutines.flow.FlowCollector

internal class FavoriteStateCollector(
    private val fragment: NewDynamicDetailFragment
) : FlowCollector<Boolean?> {
    override suspend fun emit(value: Boolean?) {

        // message is built but not logged
        StringBuilder().append("favoriteState: ").append(value)

        if (value == null) {
            return
        }

        fragment.likeIconView?.isSelected = value
    }
}
