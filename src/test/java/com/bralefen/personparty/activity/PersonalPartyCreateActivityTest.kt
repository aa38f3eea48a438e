package com.bralefen.personparty.activity

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Binder
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.test.core.app.ApplicationProvider
import com.bralefen.base.BaseApplication
import com.bralefen.detail.watch.WatchesList2Activity
import com.bralefen.LivePlayerService
import com.bralefen.R
import com.bralefen.proom.views.VisibleConstraintLayout
import com.bralefen.personparty.dialog.PrepareVoiceModeDialog
import com.bralefen.personparty.info.PersonalPartyCreateInfo
import com.bralefen.personparty.manager.PersonPartyManager
import com.bralefen.standin.TestBackend
import com.bralefen.standin.TestLooper.idleUntil
import com.bralefen.standin.TestViews
import com.bralefen.user.UserUtilsLite
import com.bralefen.virtuallive.manager.VirtualLiveModeStateManager
import com.facebook.drawee.backends.pipeline.Fresco
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The create screen lists Personal/PREPARE_INFO's types; its start opens the room of Personal/START_LIVE with its create info and the chosen type. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PersonalPartyCreateActivityTest {

    @Test
    fun theStartOpensThePartyRoom() {
        val backend = TestBackend.start(File("src/test/resources/backend"))
        try {
            val activity = Robolectric.buildActivity(PersonalPartyCreateActivity::class.java).setup().get()
            fun shown(text: String) = ArrayList<View>().also { activity.window.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }
            idleUntil { shown("唱歌").isNotEmpty() }
            shown("开始派对")[0].performClick()
            var started: android.content.Intent? = null
            idleUntil { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
            assertEquals(WatchesList2Activity::class.java.name, started!!.component!!.className)
            assertEquals("p1", started!!.getParcelableExtra<PersonalPartyCreateInfo>(PersonPartyManager.personalInfoKey)!!.info.room_id)
        } finally {
            TestBackend.stop(backend)
        }
    }

    /**
     * On a data folder whose FEED/url gives p1 as a party room, the signed-in host's party opens: START_LIVE's
     * link is the host's accept, whose link starts in its mode, no STOP_LIVE follows, and the room shows its bar
     * and the seats of its p_layout.
     */
    @Test
    fun aCreatedPartyReachesItsRoomAsHost() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        app.getSharedPreferences(UserUtilsLite.PREFS, 0).edit().putString(UserUtilsLite.KEY_UID, "10001").putString(UserUtilsLite.KEY_TOKEN, "t1").commit()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        val data = Files.createTempDirectory("backend").toFile()
        File("src/test/resources/backend").copyRecursively(data)
        File(data, "FEED/url.json").writeText("""{"errno":0,"errmsg":"","data":{"type":1,"author":{"uid":"10001","nickname":"小明"},
            "feed":{"relateid":"p1","title":"我的派对","sn":"sn_p1","publicroom":"p1","privacy_info":{"authorized":"Y"}}}}""")
        val backend = TestBackend.start(data)
        try {
            val activity = Robolectric.buildActivity(PersonalPartyCreateActivity::class.java).setup().get()
            idleUntil { TestViews.findText(activity.window.decorView, "开始派对") != null }
            TestViews.findText(activity.window.decorView, "开始派对")!!.performClick()
            var started: Intent? = null
            idleUntil { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
            BaseApplication.init(app)
            if (!Fresco.hasBeenInitialized()) Fresco.initialize(app)
            val service = ComponentName(app, LivePlayerService::class.java)
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent().setComponent(service), service, Binder())
            val roomController = Robolectric.buildActivity(WatchesList2Activity::class.java, started).setup()
            val room = roomController.get()
            idleUntil { VirtualLiveModeStateManager.modeState.value != null }
            val paths = backend.requests().map { it.path }
            assertEquals(paths.toString(), VirtualLiveModeStateManager.ModeState("audio", "p1", "l1"), VirtualLiveModeStateManager.modeState.value)
            assertTrue(TestViews.findText(room.window.decorView, "说点什么…") != null)
            assertTrue(paths.toString(), "/Personal/STOP_LIVE" !in paths)
            // Sync/URL's p_layout: four seats in the room's dy_container, the host's (seat 1, p_user's first) on its audio face.
            fun seats() = (room.findViewById<ViewGroup?>(R.id.dy_container)?.getChildAt(0) as? ViewGroup)
                ?.let { root -> (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance<VisibleConstraintLayout>() }.orEmpty()
            idleUntil { seats().size == 4 && seats()[0].getChildAt(1).visibility == View.VISIBLE }
            assertEquals(4, seats().size)
            assertEquals(listOf(View.GONE, View.VISIBLE), (0..1).map { seats()[0].getChildAt(it).visibility })
            assertEquals(listOf(View.VISIBLE, View.GONE), (0..1).map { seats()[1].getChildAt(it).visibility })
            roomController.pause().stop().destroy()
            shadowOf(Looper.getMainLooper()).idle()
        } finally {
            TestBackend.stop(backend)
        }
    }

    @Test
    fun aChosenTypeReachesTheStartAfterABackground() {
        val posted = startAfterABackground { tap -> tap("聊天", null) }
        assertTrue(posted.toString(), posted.containsAll(listOf("type=chat", "background_id=b2")))
    }

    /** The mode dialog's rows show; a mode and topic confirmed there stay after a background is chosen. */
    @Test
    fun aChosenModeReachesTheStartAfterABackground() {
        val posted = startAfterABackground { tap ->
            tap("选择模式", null)
            tap("聊天", ShadowDialog.getLatestDialog())
            tap("确定", ShadowDialog.getLatestDialog())
        }
        assertTrue(posted.toString(), posted.containsAll(listOf("type=chat", "topic=深夜电台", "background_id=b2")))
    }

    /** PREPARE_INFO without modes (an empty room_group) beside its topics: the mode dialog opens on it and stays. */
    @Test
    fun theModeDialogOpensWhenNoModesAreGiven() {
        val data = Files.createTempDirectory("backend").toFile()
        File("src/test/resources/backend").copyRecursively(data)
        File(data, "Personal/PREPARE_INFO.json").writeText(
            """{"errno":0,"errmsg":"","data":{"room_group":[],"room_topic":[{"room_name":"sing","list":["点歌"]}]}}""")
        val backend = TestBackend.start(data)
        try {
            val activity = Robolectric.buildActivity(PersonalPartyCreateActivity::class.java).setup().get()
            idleUntil { TestViews.findText(activity.window.decorView, "选择模式") != null }
            TestViews.findText(activity.window.decorView, "选择模式")!!.performClick()
            idleUntil { backend.requests().count { it.path == "/Personal/PREPARE_INFO" } == 2 }
            idleUntil(100) { false }
            assertTrue(ShadowDialog.getLatestDialog() is PrepareVoiceModeDialog)
            assertTrue(ShadowDialog.getLatestDialog().isShowing)
        } finally {
            TestBackend.stop(backend)
        }
    }

    private fun startAfterABackground(choose: ((String, android.app.Dialog?) -> Unit) -> Unit): List<String> {
        val backend = TestBackend.start(File("src/test/resources/backend"))
        try {
            val activity = Robolectric.buildActivity(PersonalPartyCreateActivity::class.java).setup().get()
            fun tap(text: String, dialog: android.app.Dialog?) {
                var found: View? = null
                idleUntil { TestViews.findText((dialog?.window ?: activity.window).decorView, text).also { found = it } != null }
                var view = found!!
                while (!view.isClickable) view = view.parent as View
                view.performClick()
            }
            choose(::tap)
            tap("选择背景", null)
            tap("海边", ShadowDialog.getLatestDialog())
            ShadowDialog.getLatestDialog().findViewById<View>(com.bralefen.R.id.prepare_bg_confirm).performClick()
            tap("开始派对", null)
            fun start() = backend.requests().firstOrNull { it.path == "/Personal/START_LIVE" }
            idleUntil { start() != null }
            return java.net.URLDecoder.decode(start()!!.body, "UTF-8").split("&")
        } finally {
            TestBackend.stop(backend)
        }
    }
}
