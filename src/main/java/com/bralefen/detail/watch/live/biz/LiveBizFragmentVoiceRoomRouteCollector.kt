/*
 * Collector that refreshes the headset audio routing with each new allowed flag, passing
 * roleChanged as the reason.
 */
package com.bralefen.detail.watch.live.biz

import kotlinx.coroutines.flow.FlowCollector

/**
 * 声音房角色变化时更新识曲音频路由
 */
internal fun LiveBizFragment.voiceRoomRouteCollector() = object : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        updateHeadsetState(value, "roleChanged", false)
    }
}
