package com.bralefen.live.prepare.fragment

import android.app.Application
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.picturecreate.MediaEffectActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The effect screen's song picker is a bottom sheet: it opens fully expanded and skips the half-way state. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BaseBottomFragmentTest {

    @Test
    fun theSongPickerSheetOpensFullyExpanded() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        MediaEffectActivity.start(host, arrayListOf())
        val effect = Robolectric.buildActivity(MediaEffectActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()

        effect.findViewById<android.view.View>(R.id.ll_song_picker).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val sheet = effect.supportFragmentManager.findFragmentByTag("SongRecommendFragment") as BaseBottomFragment
        val dialog = sheet.dialog as BottomSheetDialog
        assertTrue(dialog.isShowing)
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, dialog.behavior.state)
        assertTrue(dialog.behavior.skipCollapsed)
    }
}
