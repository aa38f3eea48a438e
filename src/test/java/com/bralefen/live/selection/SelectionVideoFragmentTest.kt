package com.bralefen.live.selection

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.bralefen.play.BralefenPlayView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The selection-video dialog opens with the video it is given: its player card sits in the page,
 * and a tap on the card starts the video and takes the cover away.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SelectionVideoFragmentTest {

    private fun findCard(view: View): CardView? {
        if (view is CardView) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) findCard(view.getChildAt(i))?.let { return it }
        }
        return null
    }

    @Test
    fun dialogShowsTheVideoCardAndATapStartsIt() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        val activity = controller.setup().get()
        val info = SelectionVideoInfo(7, "https://img/c.jpg", "https://video/v.mp4", 15, listOf("first line", "second line"))

        val fragment = SelectionVideoFragment.createWithEntity(SelectionVideoEntity(info))
        fragment.show(activity.supportFragmentManager, "SelectionVideoFragment")
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(fragment.dialog!!.isShowing)
        assertEquals(info, fragment.entity?.info)
        val card = findCard(fragment.requireView())
        assertNotNull(card)
        val group = card!!.getChildAt(0) as FrameLayout
        assertTrue(group.getChildAt(0) is BralefenPlayView)
        val cover = group.getChildAt(1) as ImageView

        group.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(cover.visibility == View.VISIBLE)
    }

    @Test
    fun aVideoWithoutCaptionsStillOpensTheDialog() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        val activity = controller.setup().get()
        val info = SelectionVideoInfo(8, "https://img/c.jpg", "https://video/v.mp4", 15, emptyList())

        val fragment = SelectionVideoFragment.createWithEntity(SelectionVideoEntity(info))
        fragment.show(activity.supportFragmentManager, "SelectionVideoFragment")
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(fragment.dialog!!.isShowing)
        assertNotNull(findCard(fragment.requireView()))
    }
}
