package com.bralefen.virtualimage

import android.app.Activity
import android.app.Application
import android.widget.TextView
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.virtualimage.info.VirtualHallImageInfo
import com.bralefen.virtualimage.view.VirtualImageView
import com.facebook.drawee.backends.pipeline.Fresco
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A user's virtual image in its bottom dialog: titled with the user's name; editing asks a guest to sign in first. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VirtualDialogTest {

    @Test
    fun showsTheUsersImageAndSendsAGuestToSignInToEdit() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val info = VirtualHallImageInfo().apply {
            current = VirtualHallImageInfo.Current().apply { uid = "u2"; id = 7; currentGender = "F"; property = "{\"hair\":3}" }
        }
        val dialog = VirtualDialog(activity)

        dialog.showUserImage("小红", VirtualHallImageInfo(), false)
        assertFalse(dialog.isShowing)

        dialog.showUserImage("小红", info, false)
        assertTrue(dialog.isShowing)
        assertEquals("小红的形象", dialog.findViewById<TextView>(R.id.dfu).text.toString())
        assertEquals("{\"hair\":3}", dialog.findViewById<VirtualImageView>(R.id.dft).property)

        dialog.findViewById<TextView>(R.id.dfs).performClick()
        assertFalse(dialog.isShowing)
        assertNotNull(shadowOf(activity).nextStartedActivity)
    }
}
