package com.bralefen.detail.watch

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Binder
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.bralefen.LivePlayerService
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.countdown.CountdownManager
import com.bralefen.bean.chat.ChatFactory
import com.bralefen.detail.watch.live.watchstate.finish.LiveFinishFragment
import com.bralefen.detail.watch.live.watchstate.loading.LiveLoadingFragment
import com.bralefen.detail.view.PRoomTaiView
import com.bralefen.standin.TestLooper.idleUntil
import com.bralefen.standin.TestViews
import com.bralefen.dispatch.ActivityJumpCenter
import com.bralefen.push.bean.ChatEventMessage
import com.bralefen.detail.watch.live.biz.LiveBizFragment
import com.bralefen.detail.watch.live.biz.h5.H5PluginFragment
import com.bralefen.giftnew.DialogGiftPanelFragment
import com.bralefen.detail.refactor.dialog.WatchMoreDialog
import com.bralefen.imchat.ui.ImChatDialog
import com.bralefen.manager.DbManager
import com.bralefen.manager.EventBusManager
import com.bralefen.bean.AuchorMeBean
import com.bralefen.user.bean.UserBean
import com.bralefen.login.MobileLoginActivity
import com.bralefen.lashou.view.ActivitySubscriptViewPager
import com.bralefen.service.PacketHandler
import org.robolectric.shadows.ShadowDialog
import android.view.View
import android.view.ViewGroup
import com.bralefen.detail.watch.live.mini.HjMiniService
import com.bralefen.user.UserUtilsLite
import java.time.Duration
import org.robolectric.shadows.ShadowSettings
import com.bralefen.push.service.dispatchChat
import com.bralefen.views.gradual.GradualLayout
import androidx.fragment.app.FragmentManager
import com.bralefen.dylayout.utils.DyUtils
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.facebook.drawee.backends.pipeline.Fresco
import java.io.File
import java.net.URLDecoder
import java.nio.file.Files
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** The live room opened as the app opens it: ActivityJumpCenter asks for the live's feed and starts the watch screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WatchRoomTest {

    companion object {
        private lateinit var backend: BackendStandIn
        private lateinit var data: File

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            data = Files.createTempDirectory("backend").toFile()
            File(data, "FEED/url.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"type":1,"author":{"uid":"u1","nickname":"小明","avatar":""},
                   "feed":{"relateid":"r1","title":"晚安电台","watches":"1234","sn":"sn_r1"}}}""")
            File(data, "Other/CHAT_HISTORY.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"messages":[{"content":"晚上好","userinfo":{"uid":"u3","nickname":"小红"}}]}}""")
            File(data, "Personal/PREPARE_INFO.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"live_introduce":"唱歌聊天"}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    /** The room leaves process-wide state: its top inset in DyUtils and the countdowns paused by its onStop. */
    @After
    fun resetRoomState() {
        DyUtils.setWindowInsets(0)
        CountdownManager.getInstance().setPaused(false)
    }

    /** Opens live r1 through ActivityJumpCenter and starts the watch screen it asks for. */
    private fun openRoom(): ActivityController<WatchesList2Activity> {
        val app = ApplicationProvider.getApplicationContext<Application>()
        BaseApplication.init(app)
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(app)
        // the player service connects with its name and a binder, as on a device
        val service = ComponentName(app, LivePlayerService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent().setComponent(service), service, Binder())
        Robolectric.buildActivity(ActivityJumpCenter::class.java,
            Intent(app, ActivityJumpCenter::class.java).putExtra(ActivityJumpCenter.EXTRA_LIVE_ID, "r1")).setup()
        var started: Intent? = null
        idleUntil { shadowOf(app).nextStartedActivity?.also { started = it } != null }
        assertEquals(WatchesList2Activity::class.java.name, started!!.component!!.className)
        return Robolectric.buildActivity(WatchesList2Activity::class.java, started).setup()
    }

    @Test
    fun theRoomOpensFromTheJumpCenterAndShowsTheAnchor() {
        val controller = openRoom()
        val activity = controller.get()
        fun hostName() = activity.findViewById<TextView>(R.id.host_name)?.text?.toString()
        idleUntil { hostName() == "小明" }
        assertEquals("小明", hostName())
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theAnchorsNameStaysAfterThePrepareAnswer() {
        val controller = openRoom()
        val activity = controller.get()
        fun hostName() = activity.findViewById<TextView>(R.id.host_name)?.text?.toString()
        idleUntil { hostName() == "小明" }
        // the room asks for the prepare info two seconds after it starts and hands the answer to its action collectors
        idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); backend.requests().any { it.path == "/Personal/PREPARE_INFO" } }
        repeat(100) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(10) } // its answer's turn
        assertEquals("小明", hostName())
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A room message as the push hands it on: parsed by ChatFactory and dispatched to the rooms. */
    private fun arrive(json: String) = dispatchChat(ChatFactory.createChat(ChatEventMessage.obtain().apply {
        action = 100
        roomId = "r1"
        content = json
    }))

    private fun chatLines(activity: WatchesList2Activity): List<String> {
        val list = activity.findViewById<GradualLayout>(R.id.gradual_layout)?.recyclerView ?: return emptyList()
        return (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
    }

    @Test
    fun theChatShowsItsHistoryThenALineThatArrives() {
        val controller = openRoom()
        val activity = controller.get()
        idleUntil { "小红：晚上好" in chatLines(activity) }
        assertTrue(chatLines(activity).toString(), "小红：晚上好" in chatLines(activity))
        arrive("""{"type":9,"roomid":"r1","text":"主播好","extends":{"userid":"u4","nickname":"小刚"}}""")
        // the history's lines come 250 ms apart, and a line arriving meanwhile waits for them
        idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); "小刚：主播好" in chatLines(activity) }
        assertTrue(chatLines(activity).toString(), "小刚：主播好" in chatLines(activity))
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aChatOfAnUnsupportedTypeStaysOutOfTheChat() {
        val controller = openRoom()
        val activity = controller.get()
        idleUntil { "小红：晚上好" in chatLines(activity) }
        // a quit (type 16) is no type that isSupportedChat takes; the line after it is
        arrive("""{"type":16,"roomid":"r1","extends":{"userid":"u5","nickname":"阿雅"}}""")
        arrive("""{"type":9,"roomid":"r1","text":"主播好","extends":{"userid":"u4","nickname":"小刚"}}""")
        idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); "小刚：主播好" in chatLines(activity) }
        assertTrue(chatLines(activity).toString(), "小刚：主播好" in chatLines(activity) && chatLines(activity).none { "阿雅" in it })
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theChatEndsAboveTheBottomBar() {
        val controller = openRoom()
        val activity = controller.get()
        // the room's fragments, which hold the chat and the bar, may come after setup
        fun list() = activity.findViewById<GradualLayout>(R.id.gradual_layout)?.recyclerView
        fun bar() = activity.findViewById<View>(R.id.live_bottom_container)
        fun top(v: View?) = IntArray(2).also { v?.getLocationOnScreen(it) }[1]
        fun apart(list: View? = list(), bar: View? = bar()) = list != null && bar != null && "小红：晚上好" in chatLines(activity) &&
            bar.height > 0 && top(list) + list.height <= top(bar)
        idleUntil { apart() }
        assertTrue("list ${top(list())}+${list()?.height}, bar ${top(bar())}", apart())
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aPartyRoomsLoadingLayerGoes() {
        // the feed's answer for this test: room p1 as a party room (LiveFeed.isPRoom), marked watching with its feed
        val feed = File(data, "FEED/url.json")
        val live = feed.readText()
        feed.writeText(live.replace("\"relateid\":\"r1\"", "\"relateid\":\"p1\",\"publicroom\":\"p1\",\"privacy_info\":{\"authorized\":\"Y\"}"))
        try {
            val controller = openRoom()
            val activity = controller.get()
            fun loading(fm: FragmentManager): Boolean = fm.fragments.any { it is LiveLoadingFragment || loading(it.childFragmentManager) }
            fun shown() = TestViews.findText(activity.findViewById<PRoomTaiView>(R.id.UL), "收藏") != null && !loading(activity.supportFragmentManager)
            idleUntil { shown() }
            assertTrue(shown())
            controller.pause().stop().destroy()
            shadowOf(Looper.getMainLooper()).idle()
        } finally {
            feed.writeText(live)
        }
    }

    @Test
    fun anActivityPushShowsItsBadge() {
        val controller = openRoom()
        val activity = controller.get()
        idleUntil { activity.findViewById<TextView>(R.id.host_name)?.text == "小明" }
        DbManager.init(activity.application) // the pushes' store, which the push client checks first
        // a 270 push as the push client hands it on: the room gives it to its corner badges
        PacketHandler(activity.application).handlePacket("""{"type":270,"traceid":"t270","activity_id":7,"title":"周末歌会","end_time":2100000000}""")
        fun badge() = activity.findViewById<ActivitySubscriptViewPager>(R.id.activity_subscript_viewpager)?.takeIf { it.isShown }?.findViewById<View>(7)
        idleUntil { badge() != null }
        assertNotNull(badge())
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theEndMessageShowsTheFinishedLive() {
        val controller = openRoom()
        val activity = controller.get()
        fun finishShown(fm: FragmentManager): Boolean = fm.findFragmentByTag("LiveFinish") is LiveFinishFragment ||
            fm.fragments.any { it.isAdded && finishShown(it.childFragmentManager) }
        idleUntil { activity.findViewById<TextView>(R.id.host_name)?.text == "小明" }
        arrive("""{"type":230,"roomid":"r1"}""")
        idleUntil { finishShown(activity.supportFragmentManager) }
        assertTrue(finishShown(activity.supportFragmentManager))
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theMiniButtonGoesOnInTheFloatingWindow() {
        ApplicationProvider.getApplicationContext<Application>().getSharedPreferences(UserUtilsLite.PREFS, 0).edit()
            .putString(UserUtilsLite.KEY_UID, "9").putString(UserUtilsLite.KEY_TOKEN, "t1").commit()
        ShadowSettings.setCanDrawOverlays(true)
        val controller = openRoom()
        val activity = controller.get()
        fun biz(fm: FragmentManager): LiveBizFragment? = fm.fragments.firstNotNullOfOrNull { it as? LiveBizFragment ?: biz(it.childFragmentManager) }
        idleUntil { activity.findViewById<TextView>(R.id.host_name)?.text == "小明" }
        biz(activity.supportFragmentManager)!!.showCoverPanel()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(HjMiniService::class.java.name, shadowOf(activity.application).nextStartedService?.component?.className)
        assertTrue(activity.isFinishing)
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun backLeavesTheRoom() {
        val controller = openRoom()
        val activity = controller.get()
        idleUntil { activity.findViewById<TextView>(R.id.host_name) != null }
        assertNotNull(activity.findViewById<TextView>(R.id.host_name))
        activity.onBackPressedDispatcher.onBackPressed()
        idleUntil { activity.isFinishing }
        assertTrue(activity.isFinishing)
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun bizOf(activity: WatchesList2Activity): LiveBizFragment? {
        fun find(fm: FragmentManager): LiveBizFragment? = fm.fragments.firstNotNullOfOrNull { it as? LiveBizFragment ?: find(it.childFragmentManager) }
        return find(activity.supportFragmentManager)
    }

    private fun textView(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { textView(view.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun theBottomBarsGiftButtonOpensTheGiftPanel() {
        val controller = openRoom()
        val activity = controller.get()
        idleUntil { activity.findViewById<TextView>(R.id.host_name)?.text == "小明" }
        textView(activity.findViewById(R.id.live_bottom_container), "礼物")!!.performClick()
        val biz = bizOf(activity)!!
        idleUntil { biz.childFragmentManager.findFragmentByTag("GiftPanel") != null }
        assertTrue(biz.childFragmentManager.findFragmentByTag("GiftPanel") is DialogGiftPanelFragment)
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theRoomPlacesItsH5PluginPage() {
        val controller = openRoom()
        val activity = controller.get()
        idleUntil { bizOf(activity)?.childFragmentManager?.findFragmentByTag("H5PluginFragment") != null }
        val plugin = bizOf(activity)!!.childFragmentManager.findFragmentByTag("H5PluginFragment")
        assertTrue(plugin is H5PluginFragment && plugin.view?.parent == activity.findViewById(R.id.h5_plugin_container))
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theBottomBarsCommentMessagesShareAndMoreButtonsOpenTheirPanels() {
        val controller = openRoom()
        val activity = controller.get()
        idleUntil { activity.findViewById<TextView>(R.id.host_name)?.text == "小明" }
        val bar = textView(activity.findViewById(R.id.live_bottom_container), "礼物")!!.parent as ViewGroup
        val biz = bizOf(activity)!!
        bar.getChildAt(0).performClick() // comment
        idleUntil { biz.childFragmentManager.findFragmentByTag("EditInputFragment") != null }
        assertNotNull(biz.childFragmentManager.findFragmentByTag("EditInputFragment"))
        DbManager.init(activity.application) // the app's start opens the chats' store
        bar.getChildAt(1).performClick() // private messages
        shadowOf(Looper.getMainLooper()).idle()
        val chat = ShadowDialog.getLatestDialog()
        assertTrue(chat is ImChatDialog && chat.isShowing)
        chat.dismiss()
        bar.getChildAt(2).performClick() // share
        shadowOf(Looper.getMainLooper()).idle()
        val shareMenu = shadowOf(ApplicationProvider.getApplicationContext<Application>()).latestPopupWindow
        assertTrue(shareMenu?.isShowing == true)
        shareMenu.dismiss()
        bar.getChildAt(3).performClick() // more
        shadowOf(Looper.getMainLooper()).idle()
        val more = ShadowDialog.getLatestDialog()
        assertTrue(more is WatchMoreDialog && more.isShowing)
        textView(more.window!!.decorView, "分享")!!.performClick() // the panel's share entry: the room's share menu
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!more.isShowing && shadowOf(ApplicationProvider.getApplicationContext<Application>()).latestPopupWindow?.isShowing == true)
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aSignedInUsersCommentTapOpensTheInputAndItsSendPostsTheComment() {
        ApplicationProvider.getApplicationContext<Application>().getSharedPreferences(UserUtilsLite.PREFS, 0).edit()
            .putString(UserUtilsLite.KEY_UID, "9").putString(UserUtilsLite.KEY_TOKEN, "t1").commit()
        val controller = openRoom()
        val activity = controller.get()
        idleUntil { activity.findViewById<TextView>(R.id.host_name)?.text == "小明" }
        textView(activity.findViewById(R.id.live_bottom_container), "说点什么…")!!.performClick()
        idleUntil { activity.findViewById<EditText>(R.id.input_edit_text)?.isShown == true }
        activity.findViewById<EditText>(R.id.input_edit_text).setText("主播好")
        activity.findViewById<View>(R.id.input_send_button).performClick()
        fun sent() = backend.requests().any { it.path == "/FEED/SEND_COMMENT" && "content=主播好" in URLDecoder.decode(it.body, "UTF-8") }
        idleUntil { sent() }
        assertTrue(backend.requests().toString(), sent())
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aGuestWhoSignsInFromTheRoomGetsTheRoomBackAndItsFeedAskedAgain() {
        val controller = openRoom()
        val activity = controller.get()
        idleUntil { activity.findViewById<TextView>(R.id.host_name)?.text == "小明" && bizOf(activity) != null }
        textView(activity.findViewById(R.id.live_bottom_container), "说点什么…")!!.performClick() // a guest: the sign-in
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MobileLoginActivity::class.java.name, shadowOf(activity.application).nextStartedActivity?.component?.className)
        val feedAsked = backend.requests().count { it.path == "/FEED/url" }
        // the sign-in's answer as LoginResponseListener posts it: the room drops its layer and reloads after a second
        EventBusManager.getInstance().eventBus.post(UserBean(15).apply { anchorBean = AuchorMeBean().apply { uid = "10001" } })
        fun back() = bizOf(activity) != null && backend.requests().count { it.path == "/FEED/url" } > feedAsked
        idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); back() }
        assertTrue(back())
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
