package com.bralefen.kmusic.fragment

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

/** The me tab's music video row opens the user's music videos page, and its back button closes it. */
@RunWith(RobolectricTestRunner::class)
class MyMusicMVActivityTest {

    private fun openFromMeTab(): MyMusicMVActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.switchToTab(3)
        (main.getCurrentFragment() as MeFragmentNew).requireView().findViewById<View>(R.id.my_songs).performClick()
        val intent = shadowOf(main).nextStartedActivity
        return Robolectric.buildActivity(MyMusicMVActivity::class.java, intent).setup().visible().get()
    }

    @Test
    fun musicVideoRowOpensThePageAndBackClosesIt() {
        val page = openFromMeTab()
        assertEquals("我的音乐视频", page.findViewById<TextView>(R.id.b10).text.toString())
        page.findViewById<View>(R.id.d10).performClick()
        assertTrue(page.isFinishing)
    }
}
