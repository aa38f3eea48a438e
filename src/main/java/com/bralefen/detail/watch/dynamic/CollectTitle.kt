package com.bralefen.detail.watch.dynamic

/**
 * Suspends while collecting; other collectors need their own coroutines.
 */
internal suspend fun NewDynamicDetailFragment.collectTitle() {
    viewModel.titleFlow()
        .collect(TitleCollector(/* fragment = */ this))
}
