package com.dalvalor.manager

import android.app.Application
import android.widget.FrameLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.dalvalor.activity.ToffeeLocalVideoPreviewActivity
import com.dalvalor.db.CameraInfo
import com.dalvalor.info.ToffeeDrafInfoCache
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A saved draft of the local video editor reopens in the preview with its clips and title. */
@RunWith(RobolectricTestRunner::class)
class ToffeeLocalVideoControlManagerTest {

    @After
    fun reset() {
        ToffeeLocalVideoControlManager.getInstance().releaseAll()
        ToffeeDrafInfoCache.getInstance().hdFilePaths = null
        ToffeeDrafInfoCache.getInstance().cameraInfo = null
    }

    @Test
    fun aSavedDraftReopensInThePreviewWithItsClipsInTheRecordFolder() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        ToffeeCameraHistoryManager.getInstance().save(CameraInfo().apply {
            videoId = "v1"
            files = """["/sdcard/drafts/v1/a.mp4"]"""
        })
        ToffeeLocalVideoControlManager.getInstance().startEditVideo("v1", "my trip", arrayListOf(), "draft", false, false)

        val intent = shadowOf(app).nextStartedActivity
        assertEquals(ToffeeLocalVideoPreviewActivity::class.java.name, intent.component!!.className)
        assertEquals(listOf(ToffeeRecordCheckHelper.getRecordCacheDir(app) + "a.mp4"), intent.getStringArrayListExtra("pathlist"))
        val controller = Robolectric.buildActivity(ToffeeLocalVideoPreviewActivity::class.java, intent).setup()
        val root = controller.get().findViewById<FrameLayout>(android.R.id.content).getChildAt(0) as FrameLayout
        assertEquals("my trip", (root.getChildAt(1) as TextView).text.toString())
        controller.pause().stop().destroy()
    }
}
