package com.bralefen.immerse

import android.app.Application
import android.view.View
import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** System bar insets become padding on top of the view's own, however often they are applied. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PaddingWindowInsetsTest {

    private fun insets(top: Int, bottom: Int) = WindowInsetsCompat.Builder()
        .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, top, 0, bottom))
        .build()

    @Test
    fun barsAddToTheViewsOwnPaddingWithoutPilingUp() {
        val view = View(RuntimeEnvironment.getApplication())
        view.setPadding(5, 6, 7, 8)
        val listener = PaddingWindowInsets()

        listener.onApplyWindowInsets(view, insets(40, 20))
        listener.onApplyWindowInsets(view, insets(30, 10))

        assertEquals(5, view.paddingLeft)
        assertEquals(36, view.paddingTop)
        assertEquals(7, view.paddingRight)
        assertEquals(18, view.paddingBottom)
    }
}
