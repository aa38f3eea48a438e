package com.bralefen.live

import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.bralefen.live.hd.danceeffect.bean.DanceEffectInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DanceEffectTipViewTest {

    /** A transforming effect shows the tip for three seconds; another effect hides it at once. */
    @Test
    fun tipShowsForTransformingEffectsOnly() {
        val view = DanceEffectTipView(ApplicationProvider.getApplicationContext())
        view.visibility = View.GONE

        view.showEffect(DanceEffectInfo(supportTransform = true))
        assertEquals(View.VISIBLE, view.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(3100, TimeUnit.MILLISECONDS)
        assertEquals(View.GONE, view.visibility)

        view.visibility = View.VISIBLE
        view.showEffect(DanceEffectInfo(supportTransform = false))
        assertEquals(View.GONE, view.visibility)
    }
}
