/*
 * Dismisses the fragment's panel only when the RN active flag changes, keeping the last value in a
 * BooleanRef shared with the caller.
 */
package com.bralefen.detail.watch.live.biz

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

/** `LiveBizFragment.handleRNActiveChange` 内的监听器，状态变化时调用 [LiveBizFragment.dismissPanel]。 */
internal class RnActiveChangeCollector(
    private val active: Ref.BooleanRef,
    private val liveFragment: LiveBizFragment,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        val isActive = value
        // Starting from false, emitting true twice dismisses once.
        if (isActive == active.element) return
        active.element = isActive
        liveFragment.dismissPanel()
    }
}
