package com.bralefen.detail.watch.dynamic

/**
 * Suspends while collecting; other collectors need their own coroutines.
 */
internal suspend fun NewDynamicDetailFragment.collectTitle() {
    viewModel.title
        .collect(TitleCollector(/* fragment = */ this))
}

/**
 * Suspends until the title flow completes or the calling coroutine is cancelled. (The numbered
 * piece of this file, whose function had the same name: it shows the title in the tag text through
 * DynamicTitleCollector.)
 */
suspend fun NewDynamicDetailFragment.collectTagTitle(){
    val collector = DynamicTitleCollector(this)
    viewModel.title.collect { collector.showTitle(it) }
}
