package com.bralefen.giftnew

import com.bralefen.base.rn.event.RnMultiPkStateEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test

/** The gift panel's platform follows the RN multi-PK state: its platform, or the multi-PK panel. */
class LiveGiftStateManagerTest {

    @Test
    fun rnMultiPkStateChoosesGiftPlatform() = runBlocking {
        val scope = CoroutineScope(Dispatchers.Default)
        val manager = LiveGiftStateManager(scope, MutableStateFlow(false), 1)
        try {
            manager.setMultiPkEvent(RnMultiPkStateEvent(true, null, "pk1", emptyMap(), emptyList()))
            withTimeout(2_000) { manager.liveGiftType.first { it == 17 } }
            assertEquals(true, manager.activeExternalGiftConfig.value?.isPk)
            manager.setMultiPkEvent(RnMultiPkStateEvent(false, 40, "pk1", null, null))
            // The six-flow combine may pass through 1 while multiPkState and the config arrive on separate threads
            withTimeout(2_000) { manager.liveGiftType.first { it == 40 } }
            assertEquals("RN", manager.activeExternalGiftConfig.value?.source)
        } finally {
            scope.cancel()
        }
    }
}
