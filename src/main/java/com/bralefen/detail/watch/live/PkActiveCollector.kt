/*
 * Forwards each emitted Boolean into the composite PK active state of the fragment's listener, and
 * does nothing while the listener or that state is null.
 */
package com.bralefen.detail.watch.live

import kotlinx.coroutines.flow.FlowCollector

@Suppress("FunctionName")
internal class PkActiveCollector(private val fragment: LiveVideoFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.listener?.compositePkActiveState()?.value = value
    }
}
