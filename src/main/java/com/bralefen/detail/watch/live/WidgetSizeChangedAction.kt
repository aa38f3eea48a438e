/*
 * Reports a widget's new width and height to the fragment's view model and then to
 * FinderEventsManager, keyed by the live watch's relateId.
 */
package com.bralefen.detail.watch.live

import com.bralefen.finder.event.FinderEventsManager

@Suppress("FunctionName")
internal class WidgetSizeChangedAction(private val fragment: LiveVideoFragment, private val width: Int, private val height: Int) {
    operator fun invoke() {
        fragment.viewModel.updateVideoLand2(width, height)
        FinderEventsManager.onVideoSizeChanged(fragment.liveWatch.relateId, width, height)
    }
}
