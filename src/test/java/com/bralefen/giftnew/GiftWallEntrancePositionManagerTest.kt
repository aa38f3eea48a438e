package com.bralefen.giftnew

import com.bralefen.giftnew.observer.GiftProgressState
import com.bralefen.giftnew.observer.GiftTitleState
import com.bralefen.utils.DisplayUtils
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Where the gift-wall entrance sits: above the progress bar, or under the title's gap. */
@RunWith(RobolectricTestRunner::class)
class GiftWallEntrancePositionManagerTest {

    @Test
    fun titleAloneAddsItsGapAndProgressWins() = runBlocking {
        val manager = GiftWallEntrancePositionManager()
        manager.setTitleState(GiftTitleState(true, titleHeight = 120, desTopHeight = 40))
        assertEquals(DisplayUtils.dip2px(6f) + 80, manager.positionFlow.first())

        manager.setProgressState(GiftProgressState(true, 33))
        assertEquals(33, manager.positionFlow.first())
    }
}
