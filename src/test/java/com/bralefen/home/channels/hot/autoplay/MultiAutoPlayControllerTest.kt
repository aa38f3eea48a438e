package com.bralefen.home.channels.hot.autoplay

import android.app.Application
import android.os.Looper
import android.widget.FrameLayout
import androidx.core.util.Pools
import com.bralefen.play.BralefenPlayView
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The multi-window preview: one player per window, stopped when the preview time is up, players back to the pool. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MultiAutoPlayControllerTest {

    @Test
    fun previewPlaysInEveryWindowUntilItsTimeIsUpAndStopReturnsThePlayers() {
        val context = RuntimeEnvironment.getApplication()
        val pool = Pools.SimplePool<BralefenPlayView>(2)
        val players = List(2) { BralefenPlayView(context) }
        players.forEach { pool.release(it) }
        val windows = List(2) { FrameLayout(context) }
        val stopped = CountDownLatch(1)
        val controller = MultiAutoPlayController(previewDuration = 100)

        controller.play(windows.map { AutoPlayContainer(it, "sn", "sign", "", "h264") }, pool, { stopped.countDown() })
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(PlayingState.PREPARING, controller.stateFlow.value)
        assertEquals(listOf(1, 1), windows.map { it.childCount })
        controller.play(windows.map { AutoPlayContainer(it, "sn", "sign", "", "h264") }, pool, {})
        assertEquals(listOf(1, 1), windows.map { it.childCount })

        assertTrue(stopped.await(5, TimeUnit.SECONDS))
        assertEquals(PlayingState.STOP, controller.stateFlow.value)

        controller.stop(pool)
        assertEquals(listOf(0, 0), windows.map { it.childCount })
        assertTrue(players.contains(pool.acquire()))
        assertTrue(players.contains(pool.acquire()))
    }
}
