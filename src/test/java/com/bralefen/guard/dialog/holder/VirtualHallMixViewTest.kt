package com.bralefen.guard.dialog.holder

import android.app.Activity
import android.os.Looper
import androidx.viewpager.widget.ViewPager
import com.bralefen.R
import com.bralefen.guard.dialog.bean.TabItem
import com.bralefen.user.UserUtilsLite
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The guard hall's tabs: its H5 page gets the viewer as occupier; a bind without tabs keeps the old ones. */
@RunWith(RobolectricTestRunner::class)
class VirtualHallMixViewTest {

    @Test
    fun theH5PageNamesTheViewerAndABindWithoutTabsKeepsThePages() {
        com.bralefen.base.BaseApplication.init(RuntimeEnvironment.getApplication())
        UserUtilsLite.accountPrefs().edit().putString(UserUtilsLite.KEY_UID, "me").commit()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val hall = VirtualHallMixView(activity)
        activity.setContentView(hall)
        val tabs = TabItem().apply {
            menu = listOf(TabItem().apply { tabType = "image" }, TabItem().apply { tabType = "h5"; url = "https://127.0.0.1/hall" })
        }

        hall.bindData(false, tabs, "someone", "A1", "L1", null)
        hall.selectTab(1, false)
        shadowOf(Looper.getMainLooper()).idle()
        val pager = hall.findViewById<ViewPager>(R.id.view_pager)
        assertEquals(1, pager.currentItem)
        val h5 = (0 until pager.childCount).map { pager.getChildAt(it) }.filterIsInstance<VirtualH5View>().single()
        val url = shadowOf(h5).lastLoadedUrl
        assertTrue(url, url.contains("occupierId=me") && url.contains("authorId=A1") && url.contains("liveId=L1") && url.contains("userId=me"))

        hall.bindData(false, TabItem(), null, "A1", "L1", null)
        assertEquals(2, pager.adapter!!.count)
        activity.finish()
    }

    @Test
    fun tabsBoundAgainInAnotherOrderReplaceTheOldPages() {
        com.bralefen.base.BaseApplication.init(RuntimeEnvironment.getApplication())
        UserUtilsLite.accountPrefs().edit().putString(UserUtilsLite.KEY_UID, "me").commit()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val hall = VirtualHallMixView(activity)
        activity.setContentView(hall)
        hall.bindData(false, TabItem().apply {
            menu = listOf(TabItem().apply { tabType = "image" }, TabItem().apply { tabType = "h5"; url = "https://127.0.0.1/hall" })
        }, null, "A1", "L1", null)
        shadowOf(Looper.getMainLooper()).idle()

        hall.bindData(false, TabItem().apply {
            menu = listOf(TabItem().apply { tabType = "h5"; url = "https://127.0.0.1/hall" }, TabItem().apply { tabType = "image" })
        }, null, "A1", "L1", null)
        shadowOf(Looper.getMainLooper()).idle()

        val pager = hall.findViewById<ViewPager>(R.id.view_pager)
        val pages = (0 until pager.childCount).map { pager.getChildAt(it) }
        assertEquals(1, pages.filterIsInstance<VirtualH5View>().size)
        assertEquals(1, pages.filterIsInstance<VirtualHallView>().size)
        activity.finish()
    }
}
