/*
 * Suspends while collecting the view model's praise counts into a FavoriteNumCollector bound to
 * this fragment.
 */
package com.bralefen.detail.watch.dynamic

internal suspend fun NewDynamicDetailFragment.collectFavoriteNum() {
    viewModel.praises
        .collect(FavoriteNumCollector(/* fragment = */ this))
}
