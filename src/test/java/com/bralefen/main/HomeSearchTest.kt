package com.bralefen.main

import android.os.Looper
import android.view.View
import com.bralefen.R
import com.bralefen.home.HomeFragment
import com.bralefen.user.ActivitySearch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The home tab's search icon opens the search screen through the host that the app registers. */
@RunWith(RobolectricTestRunner::class)
class HomeSearchTest {

    @Test
    fun searchIconOfTheHomeTopBarOpensTheSearchScreen() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val home = main.getCurrentFragment() as HomeFragment

        home.requireView().findViewById<View>(R.id.home_top_search).performClick()

        assertEquals(ActivitySearch::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
