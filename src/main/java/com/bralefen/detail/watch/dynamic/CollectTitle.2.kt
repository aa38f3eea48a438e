package com.bralefen.detail.watch.dynamic

/**
 * Suspends until the title flow completes or the calling coroutine is cancelled.
 */
suspend fun NewDynamicDetailFragment.collectTitle(){
    val collector = DynamicTitleCollector(this)
    viewModel.titleFlow().collect { collector.showTitle(it) }
}
