package com.bralefen.main.exploretag.feeds.container

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.bralefen.R
import com.bralefen.nearby.dynamic.NearbyDynamicFragment
import com.bralefen.staggeredfeed.CategoryTabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The square's feed container: a tab each for the hot feeds and the nearby page; a tap on a tab shows its page. */
@RunWith(RobolectricTestRunner::class)
class FeedsContainerFragmentTest {
    /** The hot page shares the square's view model with the nearest HomeSquareOwner above it, as under HomeSquareFragment. */
    class SquareHostActivity : FragmentActivity(), HomeSquareOwner {
        override fun getAppBarOffset() = 0
        override fun updateVisibleState() {}
        override fun onBottomTabRefresh(isPhysical: Boolean) {}
    }

    @Test
    fun tabsNameBothPagesAndATapShowsTheNearbyList() {
        val controller = Robolectric.buildActivity(SquareHostActivity::class.java).setup()
        val fragment = FeedsContainerFragment.create()
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val view = fragment.requireView()
        val tabs = (view.findViewById<CategoryTabLayout>(R.id.category_tab_layout).getChildAt(0) as android.view.ViewGroup)
        assertEquals(listOf("热门动态", "附近"), (0 until tabs.childCount).map { (tabs.getChildAt(it) as TextView).text.toString() })

        tabs.getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, view.findViewById<ViewPager>(R.id.view_pager).currentItem)
        val nearby = fragment.fragments[1] as NearbyDynamicFragment
        assertNotNull(nearby.childFragmentManager.findFragmentByTag("nearby_list")?.view)
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
