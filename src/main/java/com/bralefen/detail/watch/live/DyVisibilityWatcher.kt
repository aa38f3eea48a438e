/*
 * Copies the container's main-watching state onto the fragment's view visibility while the
 * fragment is resumed.
 */
package com.bralefen.detail.watch.live

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.bralefen.detail.watch.live.dyview.DyViewFragment

internal suspend fun DyViewFragment.watchVisibility(liveFragment: LiveWatchContainerFragment) {
    // This cancels the collection when the lifecycle drops below RESUMED and restarts it on each
    // resume, returning only after destruction.
    repeatOnLifecycle(Lifecycle.State.RESUMED) {
        liveFragment.liveWatchViewModel.mainWatchingState.collect { visible ->
            setViewVisible(visible)
        }
    }
}
