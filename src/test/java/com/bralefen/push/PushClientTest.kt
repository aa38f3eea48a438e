package com.bralefen.push

import android.app.Application
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Looper
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.bralefen.LivePlayerService
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.comm.im.api.LongLiveConnFactory
import com.bralefen.detail.watch.WatchesList2Activity
import com.bralefen.detail.watch.live.biz.LiveBizFragment
import androidx.fragment.app.FragmentManager
import com.bralefen.detail.watch.live.biz.editinput.EditInputFragment
import com.bralefen.dispatch.ActivityJumpCenter
import com.bralefen.imchat.api2.ImSessionManager
import com.bralefen.main.message.chatlist.ChatSessionListActivity
import com.bralefen.main.message.data.PushDataManager
import com.bralefen.manager.DbManager
import com.bralefen.profile.watchhistory.helper.WatchHistoryHelperImpl
import com.bralefen.push.bean.PushNotificationBean
import com.bralefen.push.core.PushInitManager
import com.bralefen.service.BusinessReceiver
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.PushStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.user.UserUtilsLite
import com.bralefen.views.gradual.GradualLayout
import com.facebook.drawee.backends.pipeline.Fresco
import java.io.File
import java.nio.file.Files
import java.time.Duration
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** Pushes reach the app through the push stand-in and the app's own long connection, started as the start command starts them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PushClientTest {

    companion object {
        private lateinit var backend: BackendStandIn
        private lateinit var push: PushStandIn

        @BeforeClass
        @JvmStatic
        fun startServers() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "FEED/url.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"type":1,"author":{"uid":"u1","nickname":"小明","avatar":""},
                   "feed":{"relateid":"r1","title":"晚安电台","watches":"1234","sn":"sn_r1"}}}""")
            File(data, "FEED/SEND_COMMENT.json").writeText("""{"errno":0,"errmsg":"","data":{}}""")
            backend = TestBackend.start(data)
            push = PushStandIn()
            push.startAndPointApp(backend)
        }

        @AfterClass
        @JvmStatic
        fun stopServers() {
            LongLiveConnFactory.close()
            push.stop()
            TestBackend.stop(backend)
        }
    }

    private val app: Application = ApplicationProvider.getApplicationContext()

    private fun idleUntil(done: () -> Boolean) {
        repeat(500) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
    }

    /** Signs in as 阿杰; the app's push connection opens for the user. */
    @Before
    fun signIn() {
        BaseApplication.init(app)
        DbManager.init(app)
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(app)
        app.getSharedPreferences(UserUtilsLite.PREFS, Context.MODE_PRIVATE).edit().putString(UserUtilsLite.KEY_UID, "u9")
            .putString(UserUtilsLite.KEY_TOKEN, "t9").putString(UserUtilsLite.KEY_NICKNAME, "阿杰").commit()
        if (LongLiveConnFactory.getConnection() == null) PushInitManager.getInstance().reInit()
        idleUntil { push.signedIn() == 1 }
    }

    /** Opens live r1 as the app opens it; the room joins its chat on the connection. */
    private fun openRoom(): ActivityController<WatchesList2Activity> {
        val service = ComponentName(app, LivePlayerService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent().setComponent(service), service, Binder())
        Robolectric.buildActivity(ActivityJumpCenter::class.java,
            Intent(app, ActivityJumpCenter::class.java).putExtra(ActivityJumpCenter.EXTRA_LIVE_ID, "r1")).setup()
        var started: Intent? = null
        idleUntil { shadowOf(app).nextStartedActivity?.also { started = it } != null }
        val controller = Robolectric.buildActivity(WatchesList2Activity::class.java, started).setup()
        idleUntil { push.members("r1") == 1 }
        return controller
    }

    private fun chatLines(activity: WatchesList2Activity): List<String> {
        val list = activity.findViewById<GradualLayout>(R.id.gradual_layout)?.recyclerView ?: return emptyList()
        return (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
    }

    private fun close(controller: ActivityController<WatchesList2Activity>) {
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aCommentIsRelayedToTheRoomAndShown() {
        val controller = openRoom()
        val activity = controller.get()
        fun biz(fm: FragmentManager): LiveBizFragment? = fm.fragments.firstNotNullOfOrNull { it as? LiveBizFragment ?: biz(it.childFragmentManager) }
        idleUntil { biz(activity.supportFragmentManager) != null }
        // the room's comment request (EditInputFragment.postComment), sent from a comment input of the room
        val input = EditInputFragment.newInstance()
        biz(activity.supportFragmentManager)!!.childFragmentManager.beginTransaction().add(input, "input").commitNow()
        input.postComment("r1", "u1", "大家好", 0, true, null, false, 0)
        idleUntil { "阿杰：大家好" in chatLines(activity) }
        assertTrue(chatLines(activity).toString(), "阿杰：大家好" in chatLines(activity))
        close(controller)
    }

    @Test
    fun aPushedRoomLineIsShown() {
        val controller = openRoom()
        val activity = controller.get()
        // the room's chat list comes with its fragments, which may come after setup
        idleUntil { activity.findViewById<GradualLayout>(R.id.gradual_layout) != null }
        assertEquals(1, push.push("""{"type":9,"roomid":"r1","text":"主播好","extends":{"userid":"u4","nickname":"小刚"}}"""))
        idleUntil { "小刚：主播好" in chatLines(activity) }
        assertTrue(chatLines(activity).toString(), "小刚：主播好" in chatLines(activity))
        close(controller)
    }

    @Test
    fun aUserPushIsSavedNotifiedAndRowed() {
        // the user's sessions load before the push (as at sign-in), so the push has to bring its row
        val loaded = java.util.concurrent.CountDownLatch(1)
        com.bralefen.imchat.ImTestStore.freshSessionThread()
        ImSessionManager.onLogin(WatchHistoryHelperImpl) { loaded.countDown() }
        assertTrue(loaded.await(10, java.util.concurrent.TimeUnit.SECONDS))
        push.push("""{"type":23,"traceid":"tr23","text":"赞了你的动态","time":1700000000,"operator":{"uid":"u4","nickname":"小刚"}}""")
        // the started service runs as Android runs it
        var started: Intent? = null
        idleUntil { shadowOf(app).nextStartedService?.takeIf { it.component?.className == BusinessReceiver::class.java.name }?.also { started = it } != null }
        Robolectric.buildService(BusinessReceiver::class.java, started).create().startCommand(0, 1)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        idleUntil { notifications.allNotifications.isNotEmpty() }
        val saved = PushDataManager.getInstance().findNotifications(PushNotificationBean::class.java, false)
        assertEquals(listOf("tr23"), saved.map { it.mTraceid })
        val opens = shadowOf(notifications.allNotifications.last().contentIntent).savedIntent
        assertEquals(ChatSessionListActivity::class.java.name, opens.component!!.className)
        // the message tab's sessions (ChatType.mainType): the notices' folded row carries the push
        fun row() = ImSessionManager.allSessionFlow!!.replayCache.lastOrNull()?.items
            ?.map { it.messageContactBean }?.find { it.pushBean?.mTraceid == "tr23" }
        idleUntil { row() != null }
        assertEquals(14, row()?.type)
    }

    @Test
    fun aLeftRoomGetsNothingMore() {
        close(openRoom())
        idleUntil { push.members("r1") == 0 }
        assertEquals(0, push.push("""{"type":9,"roomid":"r1","text":"还在吗","extends":{"userid":"u4","nickname":"小刚"}}"""))
        assertTrue(!LongLiveConnFactory.isJoined("r1"))
    }
}
