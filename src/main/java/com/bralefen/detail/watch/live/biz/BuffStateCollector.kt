/*
 * Forwards each non-null emitted Boolean to BuffGiftManager's setEnabled; null values are skipped
 * entirely.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.lashou.view.buff.BuffGiftManager
import kotlinx.coroutines.flow.FlowCollector

internal object BuffStateCollector : FlowCollector<Boolean?> {
    override suspend fun emit(value: Boolean?) {
        BuffGiftManager.getInstance().setEnabled(value ?: return)
    }
}
