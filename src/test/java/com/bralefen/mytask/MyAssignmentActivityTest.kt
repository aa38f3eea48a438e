package com.bralefen.mytask

import android.view.View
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

/** The me tab's task button opens the tasks page; its back button closes it. */
@RunWith(RobolectricTestRunner::class)
class MyAssignmentActivityTest {

    @Test
    fun taskButtonOpensTheTasksPageAndBackClosesIt() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.switchToTab(3)
        (main.getCurrentFragment() as MeFragmentNew).requireView().findViewById<View>(R.id.my_task_btn).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(MyAssignmentActivity::class.java.name, intent.component!!.className)
        val page = Robolectric.buildActivity(MyAssignmentActivity::class.java, intent).setup().get()
        page.findViewById<View>(R.id.d10).performClick()
        assertTrue(page.isFinishing)
    }
}
