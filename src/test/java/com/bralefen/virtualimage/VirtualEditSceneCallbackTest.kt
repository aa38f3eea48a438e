package com.bralefen.virtualimage

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The editor's scene shows when its latest request is ready; an older request's answer is dropped. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VirtualEditSceneCallbackTest {

    @Test
    fun onlyTheLatestSceneRequestChangesTheScreen() {
        val controller = Robolectric.buildActivity(VirtualEditActivity::class.java).setup()
        val activity = controller.get()
        var ready = 0
        val older = activity.newSceneCallback("scene", null, Runnable { ready++ })
        val failing = activity.newSceneCallback("scene", null, Runnable { ready++ })
        older.onReady()
        assertFalse(activity.isEditable())
        assertEquals(0, ready)
        failing.onFailed("资源不可用")
        val cover = VirtualEditActivity.getSceneCover(activity) as TextView
        assertEquals("资源不可用", cover.text.toString())
        assertEquals(View.GONE, VirtualEditActivity.getLoadingView(activity)!!.visibility)

        activity.newSceneCallback("scene", null, Runnable { ready++ }).onReady()
        assertTrue(activity.isEditable())
        assertEquals(1, ready)
        assertEquals(View.GONE, cover.visibility)
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
