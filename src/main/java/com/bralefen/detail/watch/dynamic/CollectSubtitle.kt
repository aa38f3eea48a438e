/*
 * Forwards each location value the view model emits to one collector that shows it as the
 * subtitle.
 */
package com.bralefen.detail.watch.dynamic

suspend fun NewDynamicDetailFragment.collectSubtitle(){
    val collector = DynamicSubtitleCollector(this)
    viewModel.location.collect { collector.showSubtitle(it) }
}
