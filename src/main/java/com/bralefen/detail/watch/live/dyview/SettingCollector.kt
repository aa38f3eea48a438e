/*
 * Collects link mode maps and passes each one to the fragment's applyLinkModes. The media view map
 * fixed at construction goes with every call.
 */
package com.bralefen.detail.watch.live.dyview

import com.bralefen.detail.watch.live.syncbiz.linkroom.LinkModeEntity
import com.bralefen.dylayout.virtual.views.DyMediaView
import kotlinx.coroutines.flow.FlowCollector

/**
 * 接收配置更新
 */
internal class SettingCollector(
    private val fragment: DyViewFragment,
    private val mediaViews: Map<String, DyMediaView>
) :
    FlowCollector<Map<String, LinkModeEntity>> {
    override suspend fun emit(value: Map<String, LinkModeEntity>) {
        fragment.applyLinkModes(mediaViews, value)
    }
}
