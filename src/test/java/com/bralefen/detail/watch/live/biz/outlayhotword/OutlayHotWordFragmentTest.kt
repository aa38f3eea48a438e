package com.bralefen.detail.watch.live.biz.outlayhotword

import android.app.Application
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.bralefen.base.BaseApplication
import com.bralefen.bean.AuchorBean
import com.bralefen.detail.poptips.WatchRoomPopupManager
import com.bralefen.finder.event.LiveRoomCommonEventData
import com.bralefen.livespan.spankind.communication.MemberJoinGreetResHelper
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.views.emojiedit.hotword.Hotword
import com.bralefen.views.emojiedit.hotword.RiddleInfo
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowToast

/**
 * The hot-word bar over the room's input: the room's hot words come from the server, and with
 * presets on, the user's preset phrases fill the bar and a greet to a joining member sends one.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@LooperMode(LooperMode.Mode.PAUSED)
class OutlayHotWordFragmentTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "LIVE/HOT_WORDS.json").apply { parentFile!!.mkdirs() }
                .writeText("""{"errno":0,"errmsg":"","data":{"list":[{"word":"主播好"},{"word":"来了来了"}]}}""")
            File(data, "ImPresetCopywriter/LIST.json").apply { parentFile!!.mkdirs() }
                .writeText("""{"errno":0,"errmsg":"","data":{"preMes":[{"content":"晚上好呀"}]}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    private fun open(presets: Boolean): Pair<HostActivity, OutlayHotWordFragment> {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        activity.presets = presets
        val fragment = OutlayHotWordFragment.create()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity to fragment
    }

    private fun waitFor(check: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun theRoomsHotWordsAreAskedForAndShown() {
        val (_, fragment) = open(presets = false)
        fragment.showHotWords()
        waitFor { fragment.getHotWordView()!!.hotWords.isNotEmpty() }

        assertEquals(listOf("主播好", "来了来了"), fragment.getHotWordView()!!.hotWords.map { it.word })
        val request = backend.requests().last { it.path == "/LIVE/HOT_WORDS" }
        assertTrue(request.query, request.query.contains("roomid=r42") && request.query.contains("anchorid=a7"))
    }

    @Test
    fun presetsFillTheBarAndAGreetSendsOne() {
        val (activity, fragment) = open(presets = true)
        fragment.refreshHotWords()
        waitFor { activity.presetsLoaded != null }
        assertEquals(listOf("晚上好呀"), activity.presetsLoaded!!.map { it.word })
        assertEquals(listOf("晚上好呀"), fragment.getHotWordView()!!.hotWords.map { it.word })

        val member = AuchorBean().apply { uid = "u9" }
        MemberJoinGreetResHelper.greetRes!!.showGreet(null, member)
        assertEquals("u9" to "晚上好呀", activity.greets.single().let { it.first?.uid to it.second })
    }

    @Test
    fun aGreetWithoutPresetsSendsNothingAndSaysSo() {
        val (activity, _) = open(presets = false)
        MemberJoinGreetResHelper.greetRes!!.showGreet(null, AuchorBean().apply { uid = "u9" })
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.greets.isEmpty())
        assertEquals("re", ShadowToast.getTextOfLatestToast())

        // Once the bar is gone, a greet reaches nobody.
        activity.supportFragmentManager.fragments.forEach {
            activity.supportFragmentManager.beginTransaction().remove(it).commitNow()
        }
        MemberJoinGreetResHelper.greetRes!!.showGreet(null, AuchorBean())
        assertTrue(activity.greets.isEmpty())
    }

    /** The room around the bar. */
    class HostActivity : FragmentActivity(), OutlayHotWordFragment.Listener {
        var presets = false
        var presetsLoaded: List<Hotword>? = null
        val greets = mutableListOf<Pair<AuchorBean?, String?>>()

        override fun onRiddleUpdated(riddle: RiddleInfo?) {}
        override fun onVisibilityChanged(visible: Boolean) {}
        override fun isGuessAllowed(): Boolean = false
        override fun shouldInterceptPresets(): Boolean = presets
        override fun getAnchorId(): String? = "a7"
        override fun getRoomId(): String? = "r42"
        override fun getRequestId(): String? = null
        override fun getRoomEventData(): LiveRoomCommonEventData? = null
        override fun onHotWordSelected(word: Hotword) {}
        override fun onSendGreet(anchor: AuchorBean?, content: String?) { greets += anchor to content }
        override fun onPresetsLoaded(hotWords: List<Hotword>?) { presetsLoaded = hotWords }
        override fun getPopupManager(): WatchRoomPopupManager? = null
    }
}
