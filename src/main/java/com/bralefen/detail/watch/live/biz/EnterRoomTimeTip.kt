/*
 * Suspends forever, waking every two seconds and doing nothing else, until its coroutine is
 * cancelled.
 */
package com.bralefen.detail.watch.live.biz

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * 进房计时
 */
internal suspend fun CoroutineScope.enterRoomTimeTip() {
    // enterscreen time
    while (true) {
        delay(2_000)
    }
}
