/*
 * A predicate that is true only when the container state equals VISIBLE.
 */
package com.bralefen.detail.watch.live

class LiveLayoutVisibleLambda {
    suspend fun invoke(state: LiveWatchContainerState): Boolean {
        return state == LiveWatchContainerState.VISIBLE
    }
}
