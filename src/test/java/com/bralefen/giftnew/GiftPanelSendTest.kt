package com.bralefen.giftnew

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.detail.gift.GiftItemView
import com.bralefen.detail.gift.GiftManagerCache
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.junit.After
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
import org.robolectric.shadows.ShadowDialog

/** Sending from the gift panel's bottom bar: a gift the balance covers goes out, a dearer one asks for a recharge. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GiftPanelSendTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "Gift/GIFT_LIST.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"version":"3","category":[{"category_id":"c1","name":"热门","gift":["g1","g2"]}],
                "gifts":[{"giftid":"g1","giftname":"比心","amount":1,"property":{"descexp":"1"}},{"giftid":"g2","giftname":"鲜花","amount":5000,"property":{"descexp":"5000"}}]}}""")
            File(data, "WALLET/GET_WALLET.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"account":{"uid":"u1","balance":2680}}}""")
            File(data, "WALLET/SEND_GIFT.json").writeText("""{"errno":0,"errmsg":"","data":{"account":{"uid":"u1","balance":2679}}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = TestBackend.stop(backend)
    }

    @After
    fun dropGiftLists() = GiftManagerCache.getInstance().clearCache()

    private fun cells(view: View): List<GiftItemView> = when (view) {
        is GiftItemView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { cells(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun idleUntil(root: View, done: () -> Boolean) {
        var tries = 0
        while (!done() && tries++ < 300) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 1080, 1920)
        }
    }

    @Test
    fun aCoveredGiftIsSentAndADearerOneAsksForARecharge() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val intent = Intent(RuntimeEnvironment.getApplication(), GiftPanelHost::class.java)
            .putExtra("uid", "u1").putExtra("token", "t1").putExtra("author", "a1").putExtra("feed", "r1")
        Robolectric.buildActivity(GiftPanelHost::class.java, intent).setup()
        val panel = ShadowDialog.getLatestDialog()
        val root = panel.window!!.decorView
        val balance = { root.findViewById<TextView>(R.id.pay_bean_balance)?.text?.toString() }
        idleUntil(root) { cells(root).size == 2 && balance() == "2680" }

        cells(root)[0].performClick()
        root.findViewById<View>(R.id.send_button).performClick()
        idleUntil(root) { balance() == "2679" }
        val send = backend.requests().single { it.path == "/WALLET/SEND_GIFT" }
        assertTrue(send.body, send.body.contains("giftid=g1") && send.body.contains("receivers=a1"))
        assertEquals("2679", balance())

        cells(root)[1].performClick()
        root.findViewById<View>(R.id.send_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, backend.requests().count { it.path == "/WALLET/SEND_GIFT" })
        val recharge = ShadowDialog.getLatestDialog()
        assertTrue(recharge !== panel && recharge.isShowing)
    }
}
