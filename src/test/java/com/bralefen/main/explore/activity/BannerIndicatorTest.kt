package com.bralefen.main.explore.activity

import android.app.Application
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The banner's page dots: pages outside the count are ignored, one page shows no dots. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BannerIndicatorTest {

    @Test
    fun positionStaysInsideThePages() {
        val indicator = BannerIndicator(RuntimeEnvironment.getApplication())
        indicator.setCount(3)
        indicator.setPosition(2)
        indicator.setPosition(3)
        assertEquals(2, indicator.position)
        assertEquals(View.VISIBLE, indicator.visibility)

        indicator.setCount(1)
        assertEquals(0, indicator.position)
        assertEquals(View.GONE, indicator.visibility)
    }
}
