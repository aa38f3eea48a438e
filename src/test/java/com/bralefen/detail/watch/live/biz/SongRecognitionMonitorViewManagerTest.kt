package com.bralefen.detail.watch.live.biz

import android.app.Application
import android.widget.FrameLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.bralefen.views.live.SongRecognitionMonitorView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The song-recognition monitor on the live room: attached once, showing SongManager's state, removed on release. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SongRecognitionMonitorViewManagerTest {

    @Test
    fun attachShowsTheMonitorTextOnceAndReleaseRemovesIt() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val parent = FrameLayout(context)
        val manager = SongRecognitionMonitorViewManager()

        manager.attachTo(context, parent)
        manager.attachTo(context, parent)

        assertEquals(1, parent.childCount)
        val view = parent.getChildAt(0)
        assertTrue(view is SongRecognitionMonitorView)
        val text = (view as TextView).text.toString()
        assertTrue(text, text.startsWith("recognizing=false\n"))
        assertTrue(text, text.contains("source=none"))
        val params = view.layoutParams as FrameLayout.LayoutParams
        assertTrue(params.topMargin > params.leftMargin)

        manager.release()
        assertEquals(0, parent.childCount)
        manager.attachTo(context, parent)
        assertEquals(1, parent.childCount)
    }

    @Test
    fun nothingIsAttachedWithoutAContextOrParent() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val parent = FrameLayout(context)
        val manager = SongRecognitionMonitorViewManager()

        manager.attachTo(null, parent)
        manager.attachTo(context, null)
        manager.release()

        assertEquals(0, parent.childCount)
    }
}
