package com.bralefen.detail.watch.live.biz.editinput

import android.animation.Animator
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.bralefen.base.BaseApplication
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.detail.WatchEventHelper
import com.bralefen.detail.poptips.WatchRoomPopupManager
import com.bralefen.detail.watch.live.biz.core.LiveFeedContainer
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.user.UserUtils
import com.bralefen.user.UserUtilsLite
import com.bralefen.views.emojiedit.liveflyscreenview.FlyBean
import com.bralefen.views.emojiedit.liveflyscreenview.FlyCommentManager
import com.bralefen.views.emojiedit.liveflyscreenview.FlyScreenCheckBean
import com.bralefen.wallet.WalletManager
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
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
import org.robolectric.annotation.LooperMode

/**
 * The room's comment input: a send posts FEED/SEND_COMMENT for the room, and the server's refusals
 * take their rules (no fly cards left, push to reconnect).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@LooperMode(LooperMode.Mode.PAUSED)
class EditInputFragmentTest {

    companion object {
        private lateinit var data: File
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            data = Files.createTempDirectory("backend").toFile()
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    private fun answer(json: String) {
        File(data, "FEED/SEND_COMMENT.json").apply { parentFile!!.mkdirs() }.writeText(json)
    }

    @Before
    fun logIn() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
            .putString(UserUtilsLite.KEY_UID, "u1").putString(UserUtilsLite.KEY_TOKEN, "t1").commit()
    }

    private fun open(): Pair<HostActivity, EditInputFragment> {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val fragment = EditInputFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity to fragment
    }

    private fun awaitUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun sentCommentReachesTheBackendForTheRoom() {
        answer("""{"errno":0,"errmsg":"","data":{}}""")
        val (activity, fragment) = open()
        val before = backend.requests().size
        fragment.sendTrimmedComment("live1", "host1", "  hello  ", 0, null, 0)
        awaitUntil { backend.requests().drop(before).any { it.path == "/FEED/SEND_COMMENT" } }
        val body = backend.requests().drop(before).first { it.path == "/FEED/SEND_COMMENT" }.body
        assertTrue(body, body.contains("liveid=live1") && body.contains("content=hello&") && body.contains("hostuid=host1"))
        assertTrue(body, body.contains("isbind=N") && body.endsWith("hotword=0"))
        assertEquals(listOf(true), activity.sendStatus)
    }

    @Test
    fun refusalsTakeTheirRules() {
        // Not logged in: nothing is sent, the room is told a login is needed.
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().clear().commit()
        var (activity, fragment) = open()
        fragment.sendTrimmedComment("live1", "host1", "hi", 0, null, 0)
        assertEquals(1, activity.loginRequired)
        logIn()

        // errno 1638: the user holds no fly cards any more.
        answer("""{"errno":1638,"errmsg":"no cards","data":{}}""")
        UserUtils.setFlyCardCount(4)
        fragment.sendTrimmedComment("live1", "host1", "hi", 0, null, 0)
        awaitUntil { UserUtils.getFlyCardCount() == 0 }
        assertEquals(0, UserUtils.getFlyCardCount())

        // errno 1606: push reconnects for three tries, the fourth only toasts.
        answer("""{"errno":1606,"errmsg":"offline","data":{}}""")
        val r = open(); activity = r.first; fragment = r.second
        repeat(4) {
            val n = backend.requests().size
            fragment.sendTrimmedComment("live1", "host1", "hi$it", 0, null, 0)
            awaitUntil { backend.requests().size > n }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(3, activity.reconnects)
        assertEquals(3, fragment.getRetryCount())
    }

    @Test
    fun flyCommentWithoutEnoughCardsAsksToPayFromTheBalance() {
        answer("""{"errno":0,"errmsg":"","data":{}}""")
        val (_, fragment) = open()
        FlyCommentManager.setAutoUseBalance(false)
        FlyCommentManager.getInstance().setFlyScreenCheckBean(FlyScreenCheckBean().apply {
            mFlyBean = FlyBean().apply { flyid = 7; level = 2; type = "gold"; amount = 30; card_amount = 2 }
        })
        try {
            UserUtils.setFlyCardCount(1)
            WalletManager.setBalance("u1", 100)
            val before = backend.requests().size
            fragment.sendTrimmedComment("live1", "host1", "fly", 250, null, 0)
            val dialog = fragment.getCheckDialog()!!
            assertTrue(dialog.isShowing)
            assertEquals(0, backend.requests().size - before)

            dialog.checkBox.isChecked = true
            dialog.confirmButton.performClick()
            assertTrue(FlyCommentManager.isAutoUseBalance())
            awaitUntil { backend.requests().drop(before).any { it.path == "/FEED/SEND_COMMENT" } }
            val body = backend.requests().drop(before).first { it.path == "/FEED/SEND_COMMENT" }.body
            assertTrue(body, body.contains("gift_platform=3") && body.contains("gift=7") && body.contains("subtype=1"))
            awaitUntil { WalletManager.getBalance("u1") == 70L }
            assertEquals(70L, WalletManager.getBalance("u1"))
        } finally {
            FlyCommentManager.getInstance().clear()
            FlyCommentManager.setAutoUseBalance(false)
        }
    }

    /** The room around the input: a live feed and the listener's answers. */
    class HostActivity : FragmentActivity(), EditInputFragment.Listener, LiveFeedContainer {
        val sendStatus = mutableListOf<Boolean>()
        var loginRequired = 0
        var reconnects = 0
        override fun getAnchorId(): String? = "a1"
        override val relateId: String? = "live1"
        override fun getHostUid(): String? = "host1"
        override fun getRequestId(): String? = null
        override fun getAnchor(): AuchorBean? = null
        override fun getPopupManager(): WatchRoomPopupManager? = null
        override fun getHandler(): Handler? = null
        override val watchEventHelper: WatchEventHelper? = null
        override val bottomBar: View? = null
        override fun getLinkMode() = 1
        override val activityContext: Context get() = this
        override fun isLinking() = false
        override fun isLandscape() = false
        override fun isProom() = false
        override fun isFullScreenMode() = false
        override fun isChatForbidden() = false
        override fun isEmojiAllowed() = true
        override fun isPageInactive() = false
        override fun onInputShow() {}
        override fun onInputStateChanged(finalShow: Boolean) {}
        override fun onInputPanelOpened() {}
        override fun onKeyboardChanged(keyBoardShow: Boolean, width: Int, height: Int) {}
        override fun onInputHeightChanged(height: Int) {}
        override fun onInputHide() {}
        override fun onSendStatusChanged(sendSuccess: Boolean) {
            sendStatus.add(sendSuccess)
        }
        override fun onInputFocused() {}
        override fun onLoginRequired() {
            loginRequired++
        }
        override fun onNotAllowed() {}
        override fun animateTranslation(translationY: Float, animatorListener: Animator.AnimatorListener) {}
        override fun reportMessageEvent(messageType: String?, messageValue: String?) {}
        override fun reconnectPush() {
            reconnects++
        }
        override fun reloadFeed() {}
        override fun getLiveFeed(): LiveFeed = LiveFeed().apply { relateid = "live1" }
    }
}
