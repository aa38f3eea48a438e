package com.bralefen.profile.watchhistory.helper

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Watched rooms are kept newest first, once each, and today's anchors reach the helper's flow. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WatchHistoryHelperImplTest {

    @Test
    fun todaysAnchorsComeFromTheHistory() {
        val history = WatchHistoryManager.getInstance()
        history.addWatchHistory("r1", "a1", "first")
        history.addWatchHistory("r2", "a2", "second")
        history.addWatchHistory("r1", "a1", "first again")
        history.addWatchHistory("", "a3", "no room")

        assertEquals(listOf("r1", "r2"), history.findAllWatchHistory(0).map { it.liveid })
        assertEquals(listOf("r2"), history.getHistory(5, 1).map { it.liveid })

        WatchHistoryHelperImpl.start()
        var watched = emptySet<String>()
        repeat(200) {
            if (watched.isEmpty()) {
                Thread.sleep(10)
                watched = (WatchHistoryHelperImpl.getWatchHistoryFlow() as kotlinx.coroutines.flow.StateFlow<Set<String>>).value
            }
        }
        assertEquals(setOf("a1", "a2"), watched)
    }
}
