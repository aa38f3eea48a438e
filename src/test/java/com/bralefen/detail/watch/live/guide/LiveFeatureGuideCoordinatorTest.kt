package com.bralefen.detail.watch.live.guide

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Which feature guide the live room shows, over the store that keeps the guide state in preferences. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveFeatureGuideCoordinatorTest {

    private val actions = mutableListOf<() -> Unit>()
    private val scheduler = LiveFeatureGuideScheduler { _, action ->
        actions.add(action)
        LiveFeatureGuideCancellable { actions.remove(action) }
    }
    private var day = 19001
    private val store = LiveFeatureGuideStore()
    private val overlay = LiveFeatureGuideOverlay(ApplicationProvider.getApplicationContext())

    private fun coordinator() = LiveFeatureGuideCoordinator(
        store, LiveFeatureGuidePolicy(), overlay, scheduler,
        object : LiveFeatureGuideDayProvider { override fun getDayIndex() = day },
        { type, _ -> LiveFeatureGuideRenderRequest(type, "", 234) },
        { null },
    )

    private fun snapshot(roomId: String, clear: Boolean = false, zoom: Boolean = false) = LiveFeatureGuideSnapshot(
        roomId = roomId, isSelected = true, isScrollIdle = true, isContainerVisible = true,
        isBusinessReady = true, isAnchor = false, isPrivate = false, isMeta = false,
        isLandscape = false, isFinished = false, isPublicRoom = false, isAudioMode = false,
        isPk = false, distinctLiveRoomCount = 1, canClearScreen = !zoom, isClearScreen = clear,
        zoomPolicyEnabled = zoom, zoomMaxScale = 2f,
        videoArea = LiveFeatureGuideArea(0, 0, 100, 100),
    )

    private fun runScheduled() = actions.toList().forEach { it() }

    @Test
    fun clearScreenGuideShowsOnceAndATapTakesItDown() {
        val c = coordinator()
        c.onSnapshot(snapshot("r1"))
        assertNull(c.getShownType())
        runScheduled()
        assertEquals(LiveFeatureGuideType.CLEAR_SCREEN, c.getShownType())
        assertEquals("r1", store.getLastRoomGuide())
        assertTrue(store.isZoomUnlocked())

        c.onGesture(LiveFeatureGuideGestureEvent.SingleTap)
        assertFalse(overlay.isGuideShowing())
        // A new coordinator in another room does not show the clear-screen guide again.
        val next = coordinator()
        next.onSnapshot(snapshot("r2"))
        runScheduled()
        assertTrue(next.getShownType() != LiveFeatureGuideType.CLEAR_SCREEN)
    }

    @Test
    fun zoomGuideShowsOutsideTheUnlockingRoomOncePerDay() {
        store.unlockZoom("r1")
        val first = coordinator()
        first.onSnapshot(snapshot("r1", zoom = true))
        runScheduled()
        assertTrue(first.getShownType() != LiveFeatureGuideType.VIDEO_ZOOM)

        first.onSnapshot(snapshot("r2", zoom = true))
        runScheduled()
        assertEquals(LiveFeatureGuideType.VIDEO_ZOOM, first.getShownType())
        first.onSnapshotCleared()
        actions.clear()

        val sameDay = coordinator()
        sameDay.onSnapshot(snapshot("r3", zoom = true))
        runScheduled()
        assertTrue(sameDay.getShownType() != LiveFeatureGuideType.VIDEO_ZOOM)

        day++
        val nextDay = coordinator()
        nextDay.onSnapshot(snapshot("r3", zoom = true))
        runScheduled()
        assertEquals(LiveFeatureGuideType.VIDEO_ZOOM, nextDay.getShownType())
    }
}
