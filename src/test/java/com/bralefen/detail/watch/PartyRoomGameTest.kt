package com.bralefen.detail.watch

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Binder
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.test.core.app.ApplicationProvider
import com.bralefen.LivePlayerService
import com.bralefen.base.BaseApplication
import com.bralefen.countdown.CountdownManager
import com.bralefen.detail.manager.game.platformv2.GamePlatformRoomCoordinator
import com.bralefen.dispatch.ActivityJumpCenter
import com.bralefen.h5plugin.javascriptInterface.HJJavaScriptInterface
import com.bralefen.dylayout.utils.DyUtils
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.standin.TestLooper.idleUntil
import com.bralefen.views.H5PluginWebView
import com.facebook.drawee.backends.pipeline.Fresco
import java.io.File
import java.nio.file.Files
import java.time.Duration
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A party room's game as the room's sync gives it: its `p_game` value starts the game coordinator, which
 * answers the plugin page's game command on the page.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PartyRoomGameTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            // party room p1 whose public room is 1001 (a game's identity takes a numeric room id only)
            File(data, "FEED/url.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"type":1,"author":{"uid":"10001","nickname":"小明"},"feed":{"relateid":"p1",
                   "title":"我的派对","sn":"sn_p1","publicroom":"1001","privacy_info":{"authorized":"Y"}}}}""")
            // the room's plugin page and the public room's game 37
            File(data, "Sync/URL.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"room_h5":{"id":"p1","v":1,"exists":true,"callfreq":30,
                   "data":{"iswan":0,"default_url":"https://h5.bralefen.com/pk.html"}},
                   "p_game":{"id":"1001","v":1,"exists":true,"callfreq":30,"data":{"game":{"game":37,"instanceId":"1",
                   "appId":"10000001","environment":"test","mgId":"1","gameRoomId":"gp34_room_1","phase":"active"}}}}}""")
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

    private fun page(v: View): H5PluginWebView? = v as? H5PluginWebView
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { page(g.getChildAt(it)) } }

    @Test
    fun theRoomsGameValueStartsTheCoordinatorThatAnswersItsPluginPage() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        BaseApplication.init(app)
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(app)
        val service = ComponentName(app, LivePlayerService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent().setComponent(service), service, Binder())
        Robolectric.buildActivity(ActivityJumpCenter::class.java,
            Intent(app, ActivityJumpCenter::class.java).putExtra(ActivityJumpCenter.EXTRA_LIVE_ID, "p1")).setup()
        var started: Intent? = null
        idleUntil { shadowOf(app).nextStartedActivity?.also { started = it } != null }
        val controller = Robolectric.buildActivity(WatchesList2Activity::class.java, started).setup()
        val window = controller.get().window.decorView
        fun coordinator() = page(window)?.let { GamePlatformRoomCoordinator.coordinatorFor(it) }
        // the room starts its sync after its first frame's delayed posts: the clock moves on too
        idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); coordinator() != null }
        assertNotNull(coordinator())
        // the page subscribes to game 37 through its own interface; the coordinator answers a guest on the page
        val web = page(window)!!
        (shadowOf(web).getJavascriptInterface(HJJavaScriptInterface.interfaceName) as HJJavaScriptInterface).gamePlatformCommand(
            """{"callback":"onGame","params":{"roomId":"1001","instanceId":"1","appId":"10000001","environment":"test",
               "mgId":"1","gameRoomId":"gp34_room_1","subscriptionId":"s1","action":"attach"}}""")
        shadowOf(Looper.getMainLooper()).idle()
        val reply = shadowOf(web).lastEvaluatedJavascript
        assertTrue(reply, reply.startsWith("onGame(") && reply.contains("\"reason\":\"ACCOUNT_UNAVAILABLE\""))
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
