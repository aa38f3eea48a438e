/*
 * Exposes the current LiveVideoInfo as a StateFlow, with a setter for replacing it.
 */
package com.bralefen.detail.watch.live

import kotlinx.coroutines.flow.StateFlow

interface LiveVideoInfoHolder {
    val videoInfoFlow: StateFlow<LiveVideoInfo>

    fun setVideoInfo(info: LiveVideoInfo)
}
