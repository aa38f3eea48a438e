package com.bralefen.detail.watch.live.biz

import android.app.Application
import com.bralefen.detail.gift.model.list.GiftHalfBean
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The gift platforms the room emits select the platform on the discount manager: its gift list is
 * loaded and, once loaded, that platform's half-price info is applied; a load that a later
 * platform made stale applies nothing.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GiftDiscountCollectorTest {

    @Test
    fun emittedPlatformIsSelectedLoadedAndApplied_staleLoadIsDropped() = runBlocking {
        val pendingLoads = mutableMapOf<Int, (Boolean) -> Unit>()
        val applied = mutableListOf<Int>()
        var current = 0
        val manager = LiveGiftDiscountManager(
            { platform -> GiftHalfBean().apply { type = platform } },
            { platform, done -> pendingLoads[platform] = done },
            { platform -> platform == current },
            { half -> applied.add(half.type) }
        )

        val collector = GiftDiscountCollector(manager)
        current = 1
        collector.emit(1)
        current = 2
        collector.emit(2)

        // Each platform asked for its list and applied its cached half when selected.
        assertEquals(setOf(1, 2), pendingLoads.keys)
        assertEquals(listOf(1, 2), applied)

        pendingLoads.getValue(1)(true) // stale: platform 2 was selected after it
        pendingLoads.getValue(2)(true)
        assertEquals(listOf(1, 2, 2), applied)
    }
}
