package com.bralefen.comment

import android.app.Application
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.bralefen.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * The stream status light follows the frame rate: the first sample sets it at once (30 fps is
 * high), and two seconds without samples turn it low; the speed shows in K below 1024, else in M.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FpsTimeStatusViewTest {

    private fun drawable(id: Int) =
        ApplicationProvider.getApplicationContext<Application>().getDrawable(id)!!.constantState

    @Test
    fun lightFollowsTheFrameRateAndGoesLowWithoutSamples() {
        val view = FpsTimeStatusView(ApplicationProvider.getApplicationContext())
        val light = view.findViewById<ImageView>(R.id.status)
        view.updateSpeedAndFps(1536, 30)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(drawable(R.drawable.fps_high), light.background.constantState)
        assertEquals("1.50M", view.findViewById<TextView>(R.id.speed).text.toString())

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        assertEquals(drawable(R.drawable.fps_low), light.background.constantState)
    }
}
