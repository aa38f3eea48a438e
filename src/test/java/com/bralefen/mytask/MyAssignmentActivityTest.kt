package com.bralefen.mytask

import android.view.View
import android.widget.TextView
import com.bralefen.R
import com.bralefen.main.MainActivity
import com.bralefen.profile.me.MeFragmentNew
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The me tab's task button opens the tasks page (its task tab switched on) under its title; its back button closes it. */
@RunWith(RobolectricTestRunner::class)
class MyAssignmentActivityTest {

    @Test
    fun taskButtonOpensTheTasksPageAndBackClosesIt() {
        com.bralefen.manager.PreferenceManagerLite.putStringPref("mytask_task_switch", "1")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.switchToTab(3)
        (main.getCurrentFragment() as MeFragmentNew).requireView().findViewById<View>(R.id.my_task_btn).performClick()
        val page = Robolectric.buildActivity(MyAssignmentActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals("我的任务", page.findViewById<TextView>(R.id.b10).text.toString())
        page.findViewById<View>(R.id.d10).performClick()
        assertTrue(page.isFinishing)
    }
}
