/*
 * Suspends while collecting the view model's favorited flags into a FavoriteStateCollector for
 * this fragment.
 */
package com.bralefen.detail.watch.dynamic

internal suspend fun NewDynamicDetailFragment.collectFavoriteState() {
    viewModel.favorited
        .collect(FavoriteStateCollector(/* fragment = */ this))
}
