package com.bralefen.live.prepare.fragment

import org.junit.Before
import com.bralefen.standin.ComposeFrames
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PrepareLiveTimeFragmentTest {

    @Before
    fun restartComposeFrames() = ComposeFrames.restart()

    private fun findCompose(view: View): ComposeView? {
        if (view is ComposeView) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) findCompose(view.getChildAt(i))?.let { return it }
        }
        return null
    }

    /** The live-time sheet opens as a bottom sheet and composes its time picker. */
    @Test
    fun timeSheetOpensWithItsPicker() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        val activity = controller.setup().get()

        val fragment = PrepareLiveTimeFragment.newInstance()
        fragment.show(activity.supportFragmentManager, "PrepareLiveTimeFragment")
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(fragment.dialog!!.isShowing)
        val compose = findCompose(fragment.requireView())
        assertNotNull(compose)
        assertTrue(compose!!.isAttachedToWindow)
    }

    /** A sheet closed while the screen is away (a save answered late) reopens the settings sheet when the screen is back. */
    @Test
    fun aSheetClosedWhileTheScreenIsAwayReopensTheSettingsOnReturn() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        val activity = controller.setup().get()
        val fragment = PrepareLiveTimeFragment.newInstance()
        fragment.show(activity.supportFragmentManager, "PrepareLiveTimeFragment")
        shadowOf(Looper.getMainLooper()).idle()

        controller.pause().stop()
        fragment.dismissAllowingStateLoss()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("PrepareLiveSettingFragment"))
        controller.restart().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentByTag("PrepareLiveSettingFragment") is PrepareLiveSettingFragment)
    }
}
