package com.bralefen.guard

import android.content.Intent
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

/** The me tab's virtual PK row opens the virtual PK page in a new task; its back button closes it. */
@RunWith(RobolectricTestRunner::class)
class MyVirtualPKActivityTest {

    @Test
    fun virtualPkRowOpensThePageAndBackClosesIt() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.switchToTab(3)
        (main.getCurrentFragment() as MeFragmentNew).requireView().findViewById<View>(R.id.my_virual_pk).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
        val page = Robolectric.buildActivity(MyVirtualPKActivity::class.java, intent).setup().get()
        assertEquals("虚拟PK", page.findViewById<TextView>(R.id.b10).text.toString())
        page.findViewById<View>(R.id.d10).performClick()
        assertTrue(page.isFinishing)
    }
}
