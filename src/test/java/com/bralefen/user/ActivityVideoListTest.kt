package com.bralefen.user

import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.core.model.video.VideoItem
import com.bralefen.main.MeFragment
import com.bralefen.utils.AppInitializer
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The me page's video entry lists the saved recordings, newest first; the selected ones are deleted. */
@RunWith(RobolectricTestRunner::class)
class ActivityVideoListTest {

    private val dir get() = File(AppInitializer.getInstance().recordDir)

    @After
    fun removeRecordings() {
        dir.listFiles()?.forEach { it.delete() }
    }

    private fun waitFor(done: () -> Boolean) = repeat(500) {
        if (!done()) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun names(list: ListView) = (0 until list.adapter.count).map { (list.adapter.getItem(it) as VideoItem).name }

    @Test
    fun savedRecordingsAreListedAndSelectedOnesDeleted() {
        val first = File(dir, "first.mp4").apply { writeText("a") }
        AppInitializer.getInstance().saveRecord(first.path)
        AppInitializer.getInstance().saveRecord(File(dir, "second.mp4").apply { writeText("b") }.path)

        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = MeFragment.newInstance()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        fragment.requireView().findViewById<View>(R.id.layout_myvido).performClick()
        val controller = Robolectric.buildActivity(ActivityVideoList::class.java, shadowOf(host).nextStartedActivity).setup()
        val list = controller.get().findViewById<ListView>(R.id.list)
        waitFor { list.adapter != null }
        assertEquals(listOf("second", "first"), names(list))

        controller.get().findViewById<View>(R.id.text_edit).performClick()
        list.performItemClick(null, 1, 1)
        val delete = controller.get().findViewById<TextView>(R.id.text_delete)
        assertEquals("删除(1)", delete.text.toString())
        delete.performClick()
        waitFor { list.adapter.count == 1 }
        assertEquals(listOf("second"), names(list))
        assertFalse(first.exists())
        assertEquals("删除", delete.text.toString())
        controller.pause().stop().destroy()
    }
}
