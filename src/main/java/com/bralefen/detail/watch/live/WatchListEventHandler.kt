/*
 * Every WatchList2Event, whatever its content, sets the view model's page-resume flag to true.
 */
package com.bralefen.detail.watch.live

import com.bralefen.detail.watch.WatchList2Event

class WatchListEventHandler(
    private val fragment: LiveWatchContainerFragment
) {

    suspend operator fun invoke(event: WatchList2Event) {
        fragment.liveWatchViewModel.setPageResume(true)
    }
}
