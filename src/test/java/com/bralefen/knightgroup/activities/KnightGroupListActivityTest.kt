package com.bralefen.knightgroup.activities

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

/** Before the user's club is known, the me tab's knight group row opens the knight group list. */
@RunWith(RobolectricTestRunner::class)
class KnightGroupListActivityTest {

    @Test
    fun withoutAClubTheKnightGroupRowOpensTheListAndBackClosesIt() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.switchToTab(3)
        (main.getCurrentFragment() as MeFragmentNew).requireView().findViewById<View>(R.id.knight_group).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(KnightGroupListActivity::class.java.name, intent.component!!.className)
        val page = Robolectric.buildActivity(KnightGroupListActivity::class.java, intent).setup().get()
        assertEquals("守护团", page.findViewById<TextView>(R.id.b10).text.toString())
        page.findViewById<View>(R.id.d10).performClick()
        assertTrue(page.isFinishing)
    }
}
