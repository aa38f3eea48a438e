/*
 * Launches a collection in the given scope that narrows the fragment's sync state to the given
 * keys, skips repeated maps and empty maps, and hands each remaining map to a SyncValueObserver
 * built with the view and the link-mode flow.
 */
package com.bralefen.detail.watch.live.dyview

import com.bralefen.detail.watch.live.syncbiz.linkroom.LinkModeEntity
import com.bralefen.dylayout.virtual.views.DyRootView
import com.prinono.zego.SyncKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

internal fun DyViewFragment.observeSync(
    scope: CoroutineScope,
    keys: List<SyncKey.KeyOfSyncKey>,
    view: DyRootView,
    flow: StateFlow<Map<String, LinkModeEntity>>
) {
    val observer = SyncValueObserver(this, view, flow)
    scope.launch {
        ObserveSyncFilterFlow( // 不为空对象才采集
            ObserveSyncMapFlow(syncStateFlow, keys)
                .distinctUntilChanged { old, new -> old == new } // 这里是字典，判断是一致的
        )
            .collect { observer.onSyncValues(it) }
    }
}
