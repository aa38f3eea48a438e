/*
 * Reacts to each readiness value from the fragment's view model by briefly locking swiping through
 * the fragment's listener.
 */
package com.bralefen.detail.watch.live

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

class ProomWatchReadyCollector(
    private val fragment: LiveWatchContainerFragment
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        onProomWatchReady(value)
    }

    /**
     * 就绪后禁用滑动 1.5 秒，之后恢复
     */
    private suspend fun onProomWatchReady(ready: Boolean) {
        "proomWatchReady:$ready :$fragment"
        // False values leave the swipe state as it was.
        if (!ready) return
        fragment.listener?.setSwipeDisabled(true)
        // emit returns only after this delay, so the next value is handled after swiping is
        // re-enabled; a null listener skips both calls.
        delay(1500L)
        fragment.listener?.setSwipeDisabled(false)
    }
}
