package com.bralefen.detail.gift

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.bean.AuchorBean
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.user.UserUtilsLite
import com.bralefen.wallet.MyWalletCache
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The video call's gift panel: opened for the called user, a picked gift is sent to them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class P2PVideoGiftViewTest {

    companion object {
        private lateinit var backend: BackendStandIn
        private lateinit var data: File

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

    private var shown: P2PVideoGiftView? = null

    @After
    fun closeAndLogOut() {
        shown?.release()
        GiftManagerCache.getInstance().clearCache()
        UserUtilsLite.accountPrefs().edit().clear().commit()
    }

    private fun answer(path: String, text: String) =
        File(data, "$path.json").apply { parentFile!!.mkdirs() }.writeText(text)

    private fun items(group: View): List<GiftBaseItemView> = when (group) {
        is GiftBaseItemView -> listOf(group)
        is ViewGroup -> (0 until group.childCount).flatMap { items(group.getChildAt(it)) }
        else -> emptyList()
    }

    private fun waitUntil(view: View, done: () -> Boolean) {
        for (i in 0 until 200) {
            if (done()) return
            Thread.sleep(25)
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            view.layout(0, 0, 1080, 1920)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun aPickedGiftIsSentToTheCalledUser() {
        UserUtilsLite.accountPrefs().edit().putString(UserUtilsLite.KEY_UID, "me").putString(UserUtilsLite.KEY_TOKEN, "t").commit()
        answer("WALLET/GET_WALLET", """{"errno":0,"data":{"account":{"balance":100,"voucher_balance":0}}}""")
        answer("Gift/GIFT_LIST", """{"errno":0,"errmsg":"","data":{"version":"1","category":[{"category_id":"c1","name":"礼物","gift":["g1"]}],
            "gifts":[{"giftid":"g1","giftname":"rose","amount":10,"property":{}}]}}""")
        answer("WALLET/SEND_GIFT", """{"errno":0,"data":{}}""")
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = P2PVideoGiftView(activity)
        shown = view
        activity.setContentView(view)

        val called = AuchorBean().apply { uid = "a1" }
        view.setPlatform(26)
        view.showGiftForRoom(called, "call1")
        view.showForAuthor(called, 26)
        waitUntil(view) { MyWalletCache.getBalance() == 100L && items(view).any { it.giftModel?.giftid == "g1" } }
        assertTrue(view.isShowing)

        items(view).first { it.giftModel?.giftid == "g1" }.performClick()
        val send = view.findViewById<View>(R.id.p2p_gift_send)
        assertTrue(send.isEnabled)
        send.performClick()
        waitUntil(view) { backend.requests().any { it.path == "/WALLET/SEND_GIFT" } }
        val request = backend.requests().first { it.path == "/WALLET/SEND_GIFT" }
        assertTrue(request.body, request.body.contains("giftid=g1") && request.body.contains("receivers=a1")
            && request.body.contains("feedid=call1") && request.body.contains("platform=26"))
    }
}
