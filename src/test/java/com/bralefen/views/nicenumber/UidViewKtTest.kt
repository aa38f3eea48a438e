package com.bralefen.views.nicenumber

import android.app.Application
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView
import com.bralefen.standin.ComposeFrames
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A user's id drawn by UidCompose. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UidViewKtTest {

    @Before
    fun restartComposeFrames() = ComposeFrames.restart()

    @Test
    fun levelModesWithoutAColourDrawTheId() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        val activity = controller.setup().get()
        val view = ComposeView(activity)
        view.setContent {
            UidCompose(from = From.Search, uid = "8888", mode = 1, levelColor = "")
            UidCompose(from = From.Search, uid = "8888", mode = 2, levelColor = "")
        }
        activity.setContentView(view)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(view.childCount > 0 && view.height > 0)
    }
}
