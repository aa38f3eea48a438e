package com.bralefen.giftnew

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.bean.AuchorBean
import com.bralefen.detail.gift.GiftItemView
import com.bralefen.detail.gift.GiftManagerCache
import com.bralefen.detail.gift.model.GiftModel
import com.bralefen.finder.event.LiveRoomCommonEventData
import com.bralefen.giftnew.event.DismissGiftPanelEvent
import com.bralefen.giftnew.manager.LiveGiftView
import com.bralefen.imgift.manager.exp.ExpFacade
import com.bralefen.imgift.manager.exp.ExpIndicatorContainer
import com.bralefen.imgift.manager.top.title.GiftTitleView
import com.bralefen.giftnew.observer.GiftEvent
import com.bralefen.giftnew.observer.GiftEventCenter
import com.bralefen.giftnew.observer.GiftEventSubject
import com.bralefen.giftnew.observer.GiftTitleState
import com.bralefen.manager.EventBusManager
import com.bralefen.pk.MultiPkGroup
import com.bralefen.user.UserUtilsLite
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.utils.DisplayUtils
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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

/** The room's gift panel: it opens for its host, lists the room's gifts, hides on a dismiss event and follows the title's height. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GiftPanelFragmentTest {

    class PanelHost : FragmentActivity(), GiftPanelListener {
        val subject = GiftEventCenter()
        val added = mutableListOf<LiveGiftView>()
        val events = mutableListOf<GiftEvent.TYPE>()

        override fun isGiftPanelEnabled() = true
        override fun isPanelShowing() = true
        override fun sendGift(giftModel: GiftModel) {}
        override fun dismissPanel() {}
        override fun showUserCard(uid: String?) {}
        override fun selectAuthor(authorUid: String, select: Boolean) {}
        override fun onGiftEvent(giftEvent: GiftEvent) {}
        override fun onGiftViewAdded(giftView: LiveGiftView) {
            added.add(giftView)
        }
        override fun showGiftView(giftView: LiveGiftView) {}
        override fun hideGiftView(giftView: LiveGiftView) {}
        override fun resetPanel() {}
        override fun refreshPanel() {}
        override fun multiPkGiftHelper(): GiftPanelFragment.MultiPkGiftHelper? = null
        override fun getLiveRoomEventData(): LiveRoomCommonEventData? = null
        override fun setShowNewTips(isShowNewTips: Boolean) {}
        override fun getGiftEventSubject(): GiftEventSubject = subject
        override fun getMultiCallBack(): MultiCallBack? = null
        override fun getMultiPkGroup(): MultiPkGroup? = null
    }

    companion object {
        private lateinit var backend: BackendStandIn
        private lateinit var data: File

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            data = Files.createTempDirectory("backend").toFile()
            File(data, "Gift/GIFT_LIST.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"version":"3","category":[
                     {"category_id":"c1","name":"热门","gift":["g1","g2"]}],
                "gifts":[{"giftid":"g1","giftname":"heart","amount":1,"property":{"desctop":"比心","desc":"1豆"}},
                         {"giftid":"g2","giftname":"flower","amount":5,"property":{"desctop":"鲜花","desc":"5豆"}}]}}""")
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

    /** The gift lists stay in memory across tests; later panels must ask the backend again. */
    @After
    fun dropGiftLists() = GiftManagerCache.getInstance().clearCache()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun cells(view: View): List<GiftItemView> = when (view) {
        is GiftItemView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { cells(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun shownCells(root: View): List<GiftItemView> {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST))
        root.layout(0, 0, 1080, root.measuredHeight)
        idle()
        return cells(root)
    }

    private fun open(host: PanelHost): GiftPanelFragment {
        val author = AuchorBean().apply { uid = "a1" }
        val data = GiftPanelWithData(1, 3, author, SimpleFeed("r1", false, false, "t1"), null, null, null, false)
        val fragment = GiftPanelFragment.newInstance(data, false, false, false)
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment, "GiftPanel").commitNow()
        idle()
        return fragment
    }

    private fun viewModel(host: PanelHost) = ViewModelProvider(host)[GiftPanelViewModel::class.java]

    @Test
    fun panelOpensForItsHostAndListsTheRoomsGifts() {
        val host = Robolectric.buildActivity(PanelHost::class.java).setup().get()
        val fragment = open(host)
        val giftView = fragment.giftView!!
        assertEquals(listOf(giftView), host.added)
        assertEquals(View.VISIBLE, giftView.visibility)
        assertEquals(GiftPanelType.NORMAL, viewModel(host).panelTypeState.value)

        var tries = 0
        while (shownCells(giftView).isEmpty() && tries++ < 500) {
            Thread.sleep(10)
        }
        assertEquals(listOf("g1", "g2"), cells(giftView).map { it.giftModel?.giftid })
        assertTrue(backend.requests().any { it.path == "/Gift/GIFT_LIST" })
    }

    @Test
    fun signedInPanelShowsTheExpBar() {
        RuntimeEnvironment.getApplication().getSharedPreferences(UserUtilsLite.PREFS, 0).edit().putString(UserUtilsLite.KEY_UID, "u1")
            .putString(UserUtilsLite.KEY_TOKEN, "t").putInt(UserUtilsLite.KEY_LEVEL, 5).putInt(UserUtilsLite.KEY_EXP, 400).commit()
        // the exp table (levels 1 to 5) and the user's exp: the bar is on only with both
        ExpFacade.instance.expConfig = listOf(0L, 100L, 200L, 300L, 400L)
        ExpFacade.instance.userExp = 400L
        try {
            val host = Robolectric.buildActivity(PanelHost::class.java).setup().get()
            val bar = open(host).giftView!!.findViewById<ExpIndicatorContainer>(R.id.gift_exp_indicator)
            assertEquals(View.VISIBLE, bar.visibility)
            assertEquals("LV5", bar.findViewById<TextView>(R.id.exp_level_text).text.toString())
            assertEquals("距离升级: 0", bar.findViewById<TextView>(R.id.exp_text).text.toString())
        } finally {
            ExpFacade.instance.expConfig = null
            ExpFacade.instance.userExp = null
            RuntimeEnvironment.getApplication().getSharedPreferences(UserUtilsLite.PREFS, 0).edit().clear().commit()
        }
    }

    @Test
    fun pickingAGiftShowsItsTitleOverThePanel() {
        val host = Robolectric.buildActivity(PanelHost::class.java).setup().get()
        val giftView = open(host).giftView!!
        var tries = 0
        while (shownCells(giftView).size < 2 && tries++ < 500) {
            Thread.sleep(10)
        }
        cells(giftView)[1].performClick()
        idle()

        val title = (0 until giftView.childCount).map { giftView.getChildAt(it) }.filterIsInstance<GiftTitleView>().single()
        assertEquals(View.VISIBLE, title.visibility)
        assertEquals("flower", title.findViewById<TextView>(R.id.gift_title_name).text.toString())
    }

    @Test
    fun dismissEventHidesThePanelAndClearsItsType() {
        val host = Robolectric.buildActivity(PanelHost::class.java).setup().get()
        host.subject.addObserver { host.events.add(it.type) }
        val fragment = open(host)

        EventBusManager.getInstance().eventBus.post(DismissGiftPanelEvent("test", true))
        idle()

        assertNull(viewModel(host).panelTypeState.value)
        assertEquals(View.GONE, fragment.giftView!!.visibility)
        assertTrue(host.events.contains(GiftEvent.TYPE.HIDE_GIFT_VIEW))
    }

    @Test
    fun titleEventOfTheSubjectMovesTheGiftWallEntrance() {
        val host = Robolectric.buildActivity(PanelHost::class.java).setup().get()
        val fragment = open(host)

        host.subject.postEvent(GiftEvent.create(GiftEvent.TYPE.SHOW_GIFT_TITLE, "test", GiftTitleState(true, 100, 40)))
        idle()

        val expected = DisplayUtils.dip2px(6f) + 60
        assertEquals(expected, runBlocking { viewModel(host).positionFlow.first() })
        // An event whose data is not a title state is dropped.
        host.subject.postEvent(GiftEvent.create(GiftEvent.TYPE.SHOW_GIFT_TITLE, "test", "no state"))
        idle()
        assertEquals(expected, runBlocking { viewModel(host).positionFlow.first() })
    }
}
