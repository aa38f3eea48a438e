package com.bralefen.detail.watch.live.biz

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Binder
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.bralefen.LivePlayerService
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.detail.watch.WatchesList2Activity
import com.bralefen.dispatch.ActivityJumpCenter
import com.bralefen.live.hard.KtvCloudConfig
import com.bralefen.login.CoverActivity
import com.bralefen.standin.ComposeFrames
import com.bralefen.standin.TestBackend
import com.bralefen.standin.TestLooper.idleUntil
import com.facebook.drawee.backends.pipeline.Fresco
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The song card of party room p1 as a guest joins it, on the data folder with FEED/url giving p1: the splash
 * loads the cloud control, whose EchoMusic_Control admits p1, and the room adds its card with the song of
 * p1's sync, and the fixed lyrics.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PartyRoomSongCardTest {

    @Before
    fun restartComposeFrames() = ComposeFrames.restart()

    private fun texts(view: View?): List<String> = when {
        view is RootForTest -> ArrayList<SemanticsNode>().also { out ->
            fun walk(n: SemanticsNode) { out.add(n); n.children.forEach(::walk) }
            walk(view.semanticsOwner.unmergedRootSemanticsNode)
        }.flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun theWhitelistedPartyRoomShowsItsSongCard() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val data = Files.createTempDirectory("backend").toFile()
        File("src/test/resources/backend").copyRecursively(data)
        File(data, "FEED/url.json").writeText("""{"errno":0,"errmsg":"","data":{"type":1,"author":{"uid":"10001","nickname":"小明"},
            "feed":{"relateid":"p1","title":"我的派对","sn":"sn_p1","publicroom":"p1","privacy_info":{"authorized":"Y"}}}}""")
        val backend = TestBackend.start(data)
        try {
            BaseApplication.init(app)
            if (!Fresco.hasBeenInitialized()) Fresco.initialize(app)
            val service = ComponentName(app, LivePlayerService::class.java)
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent().setComponent(service), service, Binder())
            Robolectric.buildActivity(CoverActivity::class.java).setup()
            idleUntil { KtvCloudConfig.isRoomWhitelisted("p1") }
            Robolectric.buildActivity(ActivityJumpCenter::class.java,
                Intent(app, ActivityJumpCenter::class.java).putExtra(ActivityJumpCenter.EXTRA_LIVE_ID, "p1")).setup()
            var started: Intent? = null
            idleUntil { shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == WatchesList2Activity::class.java.name }?.also { started = it } != null }
            val controller = Robolectric.buildActivity(WatchesList2Activity::class.java, started).setup()
            val room = controller.get()
            idleUntil { "晴天" in texts(room.findViewById(R.id.nF)) && room.findViewById<ViewGroup>(R.id.oF)?.getChildAt(0)?.isShown == true }
            assertTrue(texts(room.findViewById(R.id.nF)).toString(), "晴天" in texts(room.findViewById(R.id.nF)))
            assertEquals("晴天", (room.findViewById<ViewGroup>(R.id.oF).getChildAt(0) as TextView).text.toString())
            controller.pause().stop().destroy()
            shadowOf(Looper.getMainLooper()).idle()
        } finally {
            KtvCloudConfig.applyValue("{}", false)
            TestBackend.stop(backend)
        }
    }
}
