package com.bralefen.me

import android.view.View
import android.widget.TextView
import com.bralefen.R
import com.bralefen.main.MainActivity
import com.bralefen.profile.me.MeFragmentNew
import com.bralefen.user.UserUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The start-live notices page, opened from the me tab's live-alert row, turns the reminder on. */
@RunWith(RobolectricTestRunner::class)
class StartLiveNotificationActivityTest {

    @Test
    fun liveAlertRowOpensTheNoticesPage() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.switchToTab(3)
        while (shadowOf(main).nextStartedActivity != null) Unit
        (main.getCurrentFragment() as MeFragmentNew).requireView().findViewById<View>(R.id.live_alert).performClick()

        val intent = shadowOf(main).nextStartedActivity
        assertEquals(StartLiveNotificationActivity::class.java.name, intent.component!!.className)
        val page = Robolectric.buildActivity(StartLiveNotificationActivity::class.java, intent).setup().get()
        assertEquals("开播提醒", page.findViewById<TextView>(R.id.b10).text.toString())
        page.findViewById<View>(android.R.id.toggle).performClick()
        assertTrue(UserUtils.isLiveRemindOpen())
    }
}
