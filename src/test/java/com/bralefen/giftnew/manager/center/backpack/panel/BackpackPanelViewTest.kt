package com.bralefen.giftnew.manager.center.backpack.panel

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.bean.AuchorBean
import com.bralefen.giftnew.data.BackpackPanelData
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The backpack tab's panel: the server's list fills its pages, and a picked item is used for the room's author. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BackpackPanelViewTest {

    companion object {
        private lateinit var backend: BackendStandIn
        private lateinit var data: File

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            data = Files.createTempDirectory("backend").toFile()
            File(data, "WALLET").mkdirs()
            File(data, "WALLET/BACKPACK_LIST.json").writeText(
                """{"errno":0,"errmsg":"","data":{"totalnum":2,
                     "category":[{"category_id":2,"name":"礼物","version":"1","item":["a","b"]}],
                     "item_list":{"a":{"item_id":11,"name":"玫瑰券","icon":"","need_anchor_uid":1,"user_property":{"free_num":3}},
                                  "b":{"item_id":12,"name":"说明卡","icon":"","is_introduce":1,"user_property":{"free_num":1}}}}}""")
            File(data, "WALLET/BACKPACK_USE.json").writeText("""{"errno":0,"errmsg":"","data":{"use_number":"1"}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Before
    fun context() = BaseApplication.init(RuntimeEnvironment.getApplication())

    private fun waitFor(done: () -> Boolean) {
        var tries = 0
        while (!done() && tries++ < 500) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun requests(path: String) = backend.requests().filter { it.path.endsWith(path) }

    /** A room's panel (live room by default, author host1) that has loaded its list. */
    private fun openPanel(roomPlatform: Int = 1): BackpackPanelView {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val panel = BackpackPanelView(activity)
        activity.setContentView(panel)
        panel.setPanelData(BackpackPanelData().apply {
            platform = roomPlatform
            feedId = "live1"
            setLiveAuthor(AuchorBean().apply { uid = "host1" })
        })
        val before = requests("/WALLET/BACKPACK_LIST").size
        panel.refreshBackpack()
        waitFor { requests("/WALLET/BACKPACK_LIST").size > before && shownNames(panel).isNotEmpty() }
        panel.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY))
        panel.layout(0, 0, 1080, 1200)
        shadowOf(Looper.getMainLooper()).idle()
        return panel
    }

    private fun shownPage(panel: BackpackPanelView): BackpackRecyclerView? {
        val pager = panel.findViewById<BackpackViewPager>(R.id.backpack_panel_pager)
        return (0 until pager.childCount).map { (pager.getChildAt(it) as BackpackPagerItemView).recyclerView }
            .firstOrNull { it.tag == pager.currentItem }
    }

    private fun shownNames(panel: BackpackPanelView): List<String> {
        val page = shownPage(panel) ?: return emptyList()
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        page.layout(0, 0, 1080, 800)
        return (0 until page.childCount).map { page.getChildAt(it).findViewById<TextView>(R.id.backpack_item_name).text.toString() }
    }

    private fun tap(panel: BackpackPanelView, index: Int) {
        shownPage(panel)!!.getChildAt(index).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun serversListFillsTheFirstPage() {
        val panel = openPanel()

        assertEquals(listOf("玫瑰券", "说明卡"), shownNames(panel))
        val body = requests("/WALLET/BACKPACK_LIST").last().body
        assertTrue(body, body.contains("platform=1"))
    }

    @Test
    fun reloadedListReplacesTheItemsOnTheShownPage() {
        val panel = openPanel()
        val list = File(data, "WALLET/BACKPACK_LIST.json")
        val first = list.readText()
        list.writeText(
            """{"errno":0,"errmsg":"","data":{"totalnum":1,
                 "category":[{"category_id":2,"name":"礼物","version":"2","item":["c"]}],
                 "item_list":{"c":{"item_id":13,"name":"金币卡","icon":"","user_property":{"free_num":2}}}}}""")
        try {
            val before = requests("/WALLET/BACKPACK_LIST").size
            panel.refreshBackpack()
            waitFor { requests("/WALLET/BACKPACK_LIST").size > before && shownNames(panel) == listOf("金币卡") }
        } finally {
            list.writeText(first)
        }

        assertEquals(listOf("金币卡"), shownNames(panel))
    }

    @Test
    fun pickedItemIsUsedForTheRoomsAuthor() {
        val panel = openPanel()
        val use = panel.findViewById<View>(R.id.backpack_send_area)

        tap(panel, 0)
        use.performClick()
        waitFor { requests("/WALLET/BACKPACK_USE").isNotEmpty() }

        val body = requests("/WALLET/BACKPACK_USE").single().body
        assertTrue(body, body.contains("item_id=11"))
        assertTrue(body, body.contains("userid=host1"))
        assertTrue(body, body.contains("liveid=live1"))
    }

    @Test
    fun introduceOnlyItemDisablesUse() {
        val panel = openPanel()
        val use = panel.findViewById<View>(R.id.backpack_send_area)

        tap(panel, 0)
        assertTrue(use.isEnabled)
        tap(panel, 1)

        assertFalse(use.isEnabled)
    }

    @Test
    fun partyRoomItemForOthersNeedsAPickedReceiver() {
        val panel = openPanel(roomPlatform = 25)
        val use = panel.findViewById<View>(R.id.backpack_send_area)
        val before = requests("/WALLET/BACKPACK_USE").size

        tap(panel, 0)
        use.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(use.isEnabled)
        assertEquals(before, requests("/WALLET/BACKPACK_USE").size)
    }
}
