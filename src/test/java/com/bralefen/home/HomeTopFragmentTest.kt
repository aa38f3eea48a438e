package com.bralefen.home

import android.graphics.Typeface
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The home top bar's tabs. */
@RunWith(RobolectricTestRunner::class)
class HomeTopFragmentTest {

    /** Only the selected tab is bold: a tab selected before turns normal again. */
    @Test
    fun onlyTheSelectedTabIsBold() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = HomeTopFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val first = fragment.requireView().findViewById<TextView>(R.id.home_top_tab_first)
        val second = fragment.requireView().findViewById<TextView>(R.id.home_top_tab_second)

        fragment.setCategories(listOf(HomeTopCategory("推荐", true), HomeTopCategory("广场", false)))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Typeface.BOLD, first.typeface.style)
        fragment.setCategories(listOf(HomeTopCategory("推荐", false), HomeTopCategory("广场", true)))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Typeface.NORMAL, first.typeface.style)
        assertEquals(Typeface.BOLD, second.typeface.style)
    }
}
