/*
 * Suspends while collecting the view model's music URLs into a MusicStateCollector for this
 * fragment.
 */
package com.bralefen.detail.watch.dynamic

internal suspend fun NewDynamicDetailFragment.collectMusicState() {
    viewModel.musicUrl
        .collect(MusicStateCollector(/* fragment = */ this))
}
