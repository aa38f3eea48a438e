package com.bralefen.giftnew.manager.center.gift

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.detail.gift.GiftItemView
import com.bralefen.detail.gift.GiftManagerCache
import com.bralefen.detail.gift.model.GiftCustomRepeatBean
import com.bralefen.detail.gift.model.GiftModel
import com.bralefen.detail.gift.model.list.GiftListBean
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import java.util.concurrent.atomic.AtomicReference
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

/** The gift panel in a plain host: the backend's list fills its tabs and pages, and a tap selects a gift. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GiftPanelViewTest {

    companion object {
        private lateinit var backend: BackendStandIn
        private lateinit var data: File

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            data = Files.createTempDirectory("backend").toFile()
            File(data, "Gift/GIFT_LIST.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"version":"8","category":[
                     {"category_id":"c1","name":"热门","gift":["g1","g2"]},
                     {"category_id":"c2","name":"经典","gift":["g3"]}],
                "gifts":[{"giftid":"g1","giftname":"rose","amount":10,"property":{"desctop":"玫瑰","desc":"10豆"}},
                         {"giftid":"g2","giftname":"castle","amount":500,"property":{"desctop":"城堡","desc":"500豆"}},
                         {"giftid":"g3","giftname":"ship","amount":50,"property":{"desctop":"游船","desc":"50豆"}}]}}""")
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

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(done: () -> Boolean) {
        var tries = 0
        while (!done() && tries++ < 500) {
            idle()
            Thread.sleep(10)
        }
    }

    /** A host activity showing a live-room panel (platform 1) that has asked for its list. */
    private fun openPanel(platform: Int = 1): GiftPanelView {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val panel = GiftPanelView(activity, null)
        activity.setContentView(panel)
        panel.showLayout(platform, false)
        val list = AtomicReference<GiftListBean>()
        panel.requestGiftListBean(object : GiftManagerCache.GetGiftListBeanCallBack {
            override fun onGiftListBean(giftListBean: GiftListBean?) = list.set(giftListBean)
            override fun onRepeat(repeat: MutableList<GiftCustomRepeatBean>?) {}
            override fun onFailure() {}
        })
        waitFor { list.get() != null }
        panel.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST))
        panel.layout(0, 0, 1080, panel.measuredHeight)
        idle()
        return panel
    }

    private fun cells(view: View): List<GiftItemView> = when (view) {
        is GiftItemView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { cells(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun shownPage(panel: GiftPanelView): GiftRecycleView {
        val pager = panel.findViewById<GiftViewPager>(R.id.gift_view_pager)
        return (0 until pager.childCount).map { pager.getChildAt(it) as GiftRecycleView }
            .first { it.tag == pager.currentItem }
    }

    @Test
    fun backendListFillsTheTabsAndTheFirstCategoryPage() {
        val panel = openPanel()

        assertEquals(listOf("g1", "g2", "g3"), panel.listBean.category.flatMap { c -> c.giftModels.map { it.giftid } })
        assertEquals(listOf("热门", "经典"), texts(panel.findViewById(R.id.gift_tab_view)))
        val names = cells(shownPage(panel)).map { it.findViewById<TextView>(R.id.tv_gift_name).text.toString() }
        assertEquals(listOf("玫瑰", "城堡"), names)
    }

    @Test
    fun tappingAGiftSelectsItAndTappingAgainClearsIt() {
        val panel = openPanel()
        val selected = mutableListOf<String?>()
        panel.setGiftSelectListener(object : GiftPanelView.GiftSelectListener {
            override fun onGiftSelected(gift: GiftModel) { selected.add(gift.giftid) }
            override fun onGiftUnselected() { selected.add(null) }
            override fun onBattleGiftClick(gift: GiftModel, sourceType: Int) {}
            override fun onH5DialogGiftClick(gift: GiftModel) {}
        })
        // the listener reaches pages made before it was set
        val castle = cells(shownPage(panel))[1]
        castle.performClick()
        assertEquals("g2", panel.currentGiftModel.giftid)
        assertTrue(panel.currentGiftModel.isSelected)

        castle.performClick()
        assertFalse(castle.giftModel.isSelected)
        assertEquals(listOf("g2", null), selected)
    }

    @Test
    fun tabClickMovesToItsCategoryAndASecondClickSortsIt() {
        val panel = openPanel()
        val tabs = panel.findViewById<ViewGroup>(R.id.gift_tab_view)
        val classic = findText(tabs, "经典")!!

        classic.performClick()
        idle()
        assertEquals(1, panel.findViewById<GiftViewPager>(R.id.gift_view_pager).currentItem)
        assertEquals(listOf("游船"), cells(shownPage(panel)).map { it.findViewById<TextView>(R.id.tv_gift_name).text.toString() })
        assertEquals(com.bralefen.detail.gift.model.GiftOrderType.NATURE, panel.listBean.category[1].orderType)

        // the classic tab is sortable: clicking it again steps its order
        classic.performClick()
        assertEquals(com.bralefen.detail.gift.model.GiftOrderType.DESC, panel.listBean.category[1].orderType)
    }

    @Test
    fun stoppedPanelBindsTheNextVersionOfItsList() {
        val panel = openPanel(15)
        panel.onStop()
        val listed = File(data, "Gift/GIFT_LIST.json").readText()
        File(data, "Gift/GIFT_LIST.json").writeText(
            """{"errno":0,"errmsg":"","data":{"version":"9","category":[{"category_id":"c3","name":"新品","gift":["g4"]}],
            "gifts":[{"giftid":"g4","giftname":"star","amount":1,"property":{"desctop":"星星","desc":"1豆"}}]}}""")
        try {
            com.bralefen.detail.gift.GiftManagerKT.updateGiftWithCheck("test", 15, null)
            waitFor { panel.listBean.version == "9" }
            assertEquals(listOf("新品"), texts(panel.findViewById(R.id.gift_tab_view)))
        } finally {
            panel.onStart()
            File(data, "Gift/GIFT_LIST.json").writeText(listed)
        }
    }

    private fun findText(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }
}
