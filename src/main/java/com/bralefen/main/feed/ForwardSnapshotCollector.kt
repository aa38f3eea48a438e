/*
 * Forwards each snapshot that a flow emits to the given action through emitSnapshot.
 */
package com.bralefen.main.feed

import kotlinx.coroutines.flow.FlowCollector

internal class ForwardSnapshotCollector(
    private val action: (UISwipeRefreshSnapshot) -> Unit
) : FlowCollector<UISwipeRefreshSnapshot> {
    override suspend fun emit(value: UISwipeRefreshSnapshot) = emitSnapshot(action, value)
}
