/*
 * Builds the render list from one array of four combined values: an empty list when hidden,
 * otherwise every item copied with the current interaction flags.
 */
package com.bralefen.detail.watch.live

import com.bralefen.detail.watch.live.core.WatchRenderInfo
import kotlinx.coroutines.flow.FlowCollector

internal suspend inline fun FlowCollector<List<WatchRenderInfo>>.emitRenderInfos(values: Array<Any?>) {
    // The slot order must be visibility, list, interactive, touchable; a wrong type in any slot
    // fails the cast.
    val isVisible = values[0] as Boolean
    val originList = values[1] as List<WatchRenderInfo>
    val isInteractive = values[2] as Boolean
    val isTouchable = values[3] as Boolean
    // Debug message is built but not logged
    "isVisible:$isVisible,listSize:${originList.size}"
    val list = if (isVisible) {
        // For example, visible with three items and the flags false and true gives three copies
        // with isInteractive=false and isTouchable=true.
        originList.map { info ->
            info.copy(
                isInteractive = isInteractive,
                isTouchable = isTouchable
            )
        }
    } else {
        // When hidden, an empty list is still emitted rather than skipping the emission.
        emptyList()
    }
    emit(list)
}
