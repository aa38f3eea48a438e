/*
 * Forwards each non-null WidgetExtInfo to the widget listener's onWidgetInfo; null values, or a
 * null listener, cause nothing to happen.
 */
package com.bralefen.detail.watch.live.biz.multiLinkMic

import com.bralefen.detail.watch.live.core.WidgetExtInfo
import kotlinx.coroutines.flow.FlowCollector

class WidgetInfoCollector(private val fragment: MultiLinkMicFragment) : FlowCollector<WidgetExtInfo?> {
    override suspend fun emit(value: WidgetExtInfo?) {
        if (null == value) return

        fragment.widgetListener?.onWidgetInfo(value)
    }
}
