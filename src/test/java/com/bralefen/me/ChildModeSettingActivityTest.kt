package com.bralefen.me

import android.view.View
import android.widget.TextView
import com.bralefen.R
import com.bralefen.main.MainActivity
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.profile.me.MeFragmentNew
import com.bralefen.user.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** In child mode the me tab's settings button opens the child-mode settings page instead of the normal one, which leaves child mode and builds the main screen anew. */
@RunWith(RobolectricTestRunner::class)
class ChildModeSettingActivityTest {

    @Test
    fun settingsButtonOpensTheChildModePageOnlyInChildMode() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.switchToTab(3)
        while (shadowOf(main).nextStartedActivity != null) Unit
        val settings = (main.getCurrentFragment() as MeFragmentNew).requireView().findViewById<View>(R.id.setting_btn)

        PreferenceManagerLite.setChildModeEnabled(true)
        settings.performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ChildModeSettingActivity::class.java.name, intent.component!!.className)
        val page = Robolectric.buildActivity(ChildModeSettingActivity::class.java, intent).setup().get()
        assertEquals("青少年模式", page.findViewById<TextView>(R.id.b10).text.toString())
        page.findViewById<View>(android.R.id.button1).performClick()
        assertFalse(PreferenceManagerLite.isChildModeOn())
        assertEquals(MainActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
        assertTrue(page.isFinishing)

        PreferenceManagerLite.setChildModeEnabled(false)
        settings.performClick()
        assertEquals(SettingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
