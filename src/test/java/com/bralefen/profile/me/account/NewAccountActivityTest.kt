package com.bralefen.profile.me.account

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

/** The account page, opened from the me tab's account row; its back button closes it. */
@RunWith(RobolectricTestRunner::class)
class NewAccountActivityTest {

    @Test
    fun accountRowOpensTheAccountPageAndItsBackButtonClosesIt() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.switchToTab(3)
        while (shadowOf(main).nextStartedActivity != null) Unit
        (main.getCurrentFragment() as MeFragmentNew).requireView().findViewById<View>(R.id.account_item).performClick()

        val intent = shadowOf(main).nextStartedActivity
        assertEquals(NewAccountActivity::class.java.name, intent.component!!.className)
        val page = Robolectric.buildActivity(NewAccountActivity::class.java, intent).setup().get()
        assertEquals("我的账户", page.findViewById<TextView>(R.id.b10).text.toString())
        page.findViewById<View>(R.id.d10).performClick()
        assertTrue(page.isFinishing)
    }
}
