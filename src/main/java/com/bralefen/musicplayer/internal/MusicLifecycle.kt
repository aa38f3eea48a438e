package com.bralefen.musicplayer.internal

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.withStateAtLeast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Waits until the owner has been resumed once, then runs [block] every time
 * the lifecycle is at least [repeatState].
 */
internal fun LifecycleOwner.repeatMusicAfterResume(
    repeatState: Lifecycle.State,
    block: suspend CoroutineScope.() -> Unit
) {
    // Nothing runs until the owner first reaches RESUMED; lifecycleScope cancels everything when
    // the owner is destroyed.
    lifecycleScope.launch {
        lifecycle.withStateAtLeast(Lifecycle.State.RESUMED) {
            // The wait block cannot suspend, so the repeating work is launched as a child
            // coroutine.
            launch { repeatOnLifecycle(repeatState, block) }
        }
    }
}
