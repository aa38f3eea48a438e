package com.bralefen.detail.watch.live.biz.enhance

import android.app.Application
import com.bralefen.video_render.engine.TargetScreenSurface
import com.bralefen.video_render.engine.enhance.VideoEnhanceOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The viewer's video-enhance switch: stored, and applied to the render surface only when the player context is ready. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveVideoEnhanceManagerTest {

    @Test
    fun switchIsStoredAndEnhanceNeedsThePlayerContext() {
        var surface: TargetScreenSurface? = null
        val manager = LiveVideoEnhanceManager { surface }
        assertFalse(manager.applyEnhance())

        surface = TargetScreenSurface().apply { applyVideoEnhance(true, VideoEnhanceOptions.ENABLED_ALL) }
        assertFalse(manager.toggleUserEnabled())
        assertFalse(LiveVideoEnhanceConfig.isUserEnabled())
        assertEquals(VideoEnhanceOptions.DISABLED, surface!!.videoEnhance)

        // switched on again, but without a native player context the surface stays plain
        assertTrue(manager.toggleUserEnabled())
        assertEquals(VideoEnhanceOptions.DISABLED, surface!!.videoEnhance)
    }
}
