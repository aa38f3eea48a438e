package com.bralefen.profile.watchhistory

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.base.rn.calculator.RNWatchHistory
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The React Native bridge's watch-history method opens the watch history page from the activity in front. */
@RunWith(RobolectricTestRunner::class)
class MyWatchHistoryActivityTest {

    @Test
    fun bridgeMethodOpensTheHistoryPageFromTheCurrentActivity() {
        val current = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        RNWatchHistory().callMethod("", null, null)

        val intent = shadowOf(current).nextStartedActivity
        assertEquals(MyWatchHistoryActivity::class.java.name, intent.component!!.className)
        val page = Robolectric.buildActivity(MyWatchHistoryActivity::class.java, intent).setup().get()
        assertEquals("历史观看", page.findViewById<TextView>(R.id.b10).text.toString())
    }

    @Test
    fun aRecreatedPageKeepsItsOneTabbedList() {
        val page = Robolectric.buildActivity(MyWatchHistoryActivity::class.java).setup().recreate().get()
        val pages = page.supportFragmentManager.fragments.filterIsInstance<MyWatchHistoryActivity.DynamicPagesFragment>()
        assertEquals(1, pages.size)
        assertEquals(page.findViewById<View>(pages.single().id), pages.single().requireView().parent)
    }
}
