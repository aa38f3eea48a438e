/*
 * Four visibility states a live-watch container can hold, driven by
 * LiveWatchContainerStateManagerImpl.
 */
package com.bralefen.detail.watch.live

enum class LiveWatchContainerState {
    HIDE,
    PEEKING, //被遮盖了
    PREVIEWING,
    VISIBLE
}
