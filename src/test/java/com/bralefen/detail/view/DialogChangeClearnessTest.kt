package com.bralefen.detail.view

import android.app.Application
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.bean.LiveStreamInfoBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The stream-choice dialog of the live room lists the streams and reports the one tapped. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DialogChangeClearnessTest {

    private fun stream(title: String) = LiveStreamInfoBean().apply { this.title = title }

    private fun open(): DialogChangeClearness {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        return DialogChangeClearness(activity)
    }

    @Test
    fun streamsSetBeforeShowAreListedAndTheTappedOneIsReported() {
        val dialog = open()
        val streams = arrayListOf(stream("标清"), stream("高清"), stream("超清"))
        dialog.setData(streams)
        var chosen: LiveStreamInfoBean? = null
        dialog.setDialogClickListener(object : DialogChangeClearness.DialogClickListener {
            override fun onClearnessSelected(info: LiveStreamInfoBean) {
                chosen = info
            }
        })
        dialog.show()
        shadowOf(Looper.getMainLooper()).idle()

        val list = dialog.findViewById<LinearLayout>(R.id.list_container)
        assertEquals(3, list.childCount)
        assertEquals(listOf("标清", "高清", "超清"),
            (0 until 3).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_title).text.toString() })

        list.getChildAt(1).performClick()
        assertSame(streams[1], chosen)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun settingStreamsAgainReplacesTheRowsAndNullEmptiesTheList() {
        val dialog = open()
        dialog.show()
        dialog.setData(arrayListOf(stream("a"), stream("b")))
        dialog.setData(arrayListOf(stream("c")))
        val list = dialog.findViewById<LinearLayout>(R.id.list_container)
        assertEquals(1, list.childCount)
        dialog.setData(null)
        assertEquals(0, list.childCount)
    }

    @Test
    fun cancelClosesWithoutAChoice() {
        val dialog = open()
        var chosen: LiveStreamInfoBean? = null
        dialog.setDialogClickListener(object : DialogChangeClearness.DialogClickListener {
            override fun onClearnessSelected(info: LiveStreamInfoBean) {
                chosen = info
            }
        })
        dialog.setData(arrayListOf(stream("a")))
        dialog.show()
        assertTrue(dialog.isShowing)
        dialog.findViewById<TextView>(R.id.cancel_button).performClick()
        assertFalse(dialog.isShowing)
        assertNull(chosen)
    }
}
