package com.bralefen.main

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import com.bralefen.R
import com.bralefen.video_render.views.VideoRenderView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The audio-mode camera preview: the mode button shows the beauty panel and hint, the action button tells the callback. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AudioModeChangePreviewDialogTest {

    @Test
    fun modeButtonShowsBeautyPanelAndActionTellsCallback() {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val activity = controller.get()
        var actions = 0
        val dialog = AudioModeChangePreviewDialog(activity)
        dialog.renderView = VideoRenderView(activity)
        dialog.previewCallback = object : CameraPreviewCallback2 {
            override fun onAction() {
                actions++
            }
        }
        dialog.show()
        shadowOf(Looper.getMainLooper()).idle()
        val panel = dialog.findViewById<View>(R.id.id)
        val hint = dialog.findViewById<View>(R.id.`is`)
        assertEquals(View.GONE, panel.visibility)

        dialog.findViewById<View>(R.id.au7).performClick()
        assertEquals(View.VISIBLE, panel.visibility)
        assertEquals(View.VISIBLE, hint.visibility)

        dialog.findViewById<View>(R.id.avt).performClick()
        assertEquals(1, actions)

        dialog.findViewById<View>(R.id.avu).performClick()
        assertFalse(dialog.isShowing)
        controller.pause().stop().destroy()
    }
}
