package com.bralefen.detail.gift.views

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.bralefen.R
import com.bralefen.detail.gift.callback.BackpackPagerCallBack
import com.bralefen.detail.gift.model.backpack.BackpackData
import com.bralefen.detail.gift.model.backpack.BackpackItem
import com.bralefen.detail.gift.model.backpack.Category
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The old backpack pager's category tabs (the gift strip over backpack categories). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BackpackPagerViewTest {

    @Test
    fun tabsMoveThePagerToTheirCategoryAndFollowItsPages() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = BackpackPagerView(activity)
        activity.setContentView(RelativeLayout(activity).apply { addView(view) })
        var refreshes = 0
        var indicator = 0 to 0
        view.setBackpackCallBack(object : BackpackPagerCallBack {
            override fun onLoadStart() {}
            override fun onRetryClick() {}
            override fun onItemUse(item: BackpackItem?, platform: Int) {}
            override fun onItemClick(item: BackpackItem?) {}
            override fun onRefreshRequested() { refreshes++ }
            override fun onIndicatorChanged(position: Int, size: Int) { indicator = position to size }
        })
        // Twelve items give the first category two pages (0..1), the second has page 2.
        val first = Category().apply { name = "A"; category_id = 5; item = (1..12).map { "$it" } }
        val second = Category().apply { name = "B"; category_id = 6; item = listOf("13") }
        val data = BackpackData()
        data.category = mutableListOf(first, second)
        data.item_list = (1..13).associate { "$it" to BackpackItem() }.toMutableMap()
        data.processCategory()
        view.bindData(data, null, false)
        shadowOf(Looper.getMainLooper()).idle()
        val strip = view.findViewById<BackpackSlidingTabStrip>(R.id.backpack_tabs)
        val pager = view.findViewById<BackpackViewPager>(R.id.backpack_view_pager)
        val tabs = strip.getChildAt(0) as LinearLayout
        assertEquals(first, strip.currentCategory)

        tabs.getChildAt(1).performClick()
        assertEquals(2, pager.currentItem)
        assertEquals(second, strip.currentCategory)
        assertEquals(1, refreshes)
        // The tab of the page shown moves nothing and reloads nothing.
        tabs.getChildAt(1).performClick()
        assertEquals(1, refreshes)

        pager.setCurrentItem(1, false)
        assertEquals(first, strip.currentCategory)
        assertEquals(1 to 2, indicator)
        view.stopCoolHelper()
    }
}
