/*
 * On each resume of the observed owner, waits one second and then sets the view model's
 * page-resume flag to false, undoing the true that WatchListEventHandler sets.
 */
package com.bralefen.detail.watch.live

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ResumeLifecycleObserver(
    private val fragment: LiveWatchContainerFragment
) : DefaultLifecycleObserver {

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        // Runs in the fragment's lifecycleScope, so the reset is dropped if that scope ends within
        // the second.
        fragment.lifecycleScope.launch {
            delay(1000L)
            fragment.liveWatchViewModel.setPageResume(false)
        }
    }
}
