/*
 * Bundles watch state, container state and the proom watcher ready flag.
 */
package com.bralefen.detail.watch.live

data class CombineState(
    val watchState: LiveWatchState,
    val containerState: LiveWatchContainerState,
    val proomWatchReadyState: Boolean, //密聊观看者准备状态
)
