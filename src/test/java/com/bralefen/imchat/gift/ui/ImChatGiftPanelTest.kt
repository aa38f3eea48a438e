package com.bralefen.imchat.gift.ui

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.detail.gift.GiftBaseItemView
import com.bralefen.detail.gift.GiftManagerCache
import com.bralefen.imchat.ImTestStore
import com.bralefen.imchat.ui.ImChatActivity
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.standin.TestViews.findText
import com.bralefen.user.UserUtilsLite
import com.facebook.drawee.backends.pipeline.Fresco
import java.io.File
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The chat screen's gift button opens the IM gift panel: a picked gift goes to the chat partner, a dearer one asks for a
 * recharge, a member gift is refused to a user who is no member.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ImChatGiftPanelTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "Gift/GIFT_LIST.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"version":"3","category":[{"category_id":"c1","name":"热门","gift":["g1","g2","g3"]}],
                "gifts":[{"giftid":"g1","giftname":"比心","amount":1},{"giftid":"g2","giftname":"鲜花","amount":5000},
                {"giftid":"g3","giftname":"会员","amount":1,"property":{"is_member":1}}]}}""")
            File(data, "WALLET/GET_WALLET.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"account":{"uid":"701","balance":2680}}}""")
            File(data, "WALLET/SEND_GIFT.json").writeText("""{"errno":0,"errmsg":"","data":{"account":{"uid":"701","balance":2679}}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = TestBackend.stop(backend)
    }

    @After
    fun signOut() {
        GiftManagerCache.getInstance().clearCache()
        UserUtilsLite.accountPrefs().edit().clear().commit()
    }

    private fun cells(view: View): List<GiftBaseItemView> = when (view) {
        is GiftBaseItemView -> listOf(view)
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
    fun aPickedGiftIsSentToThePartner_aDearerOneAsksForARecharge_aMemberGiftIsRefused() {
        val app = RuntimeEnvironment.getApplication()
        UserUtilsLite.accountPrefs().edit().putString(UserUtilsLite.KEY_UID, "701").putString(UserUtilsLite.KEY_TOKEN, "t").commit()
        ImTestStore.freshDatabase(app)
        BaseApplication.init(app)
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(app)
        val open = Intent(app, ImChatActivity::class.java).putExtra("showType", 3).putExtra("receiverUid", "189")
        val controller = Robolectric.buildActivity(ImChatActivity::class.java, open).setup()
        val screen = controller.get().window.decorView
        screen.findViewById<View>(R.id.chatactivity_imagebutton_gift).performClick()
        val panel = screen.findViewById<ImGiftView>(R.id.chatactivity_gift_layout)
        val balance = { panel.findViewById<TextView>(R.id.imchat_pay_coin_count).text.toString() }
        idleUntil(screen) { cells(panel).size == 3 && balance() == "2680" }
        assertTrue(panel.isShown)

        cells(panel).first { it.giftModel?.giftid == "g1" }.performClick()
        panel.findViewById<View>(R.id.send_button).performClick()
        idleUntil(screen) { balance() == "2679" }
        val send = backend.requests().single { it.path == "/WALLET/SEND_GIFT" }
        assertTrue(send.body, send.body.contains("giftid=g1") && send.body.contains("receivers=189"))
        assertEquals("2679", balance())

        cells(panel).first { it.giftModel?.giftid == "g2" }.performClick()
        panel.findViewById<View>(R.id.send_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, backend.requests().count { it.path == "/WALLET/SEND_GIFT" })
        val recharge = ShadowDialog.getLatestDialog()
        assertTrue(recharge.isShowing)
        assertNotNull(findText(recharge.window!!.decorView, app.getString(R.string.huajiaodou_not_enough)))

        // A member gift is not picked for a user who is no member: its message shows and nothing is sent.
        cells(panel).first { it.giftModel?.giftid == "g3" }.performClick()
        assertEquals(app.getString(R.string.im_gift_member_only), ShadowToast.getTextOfLatestToast())
        panel.findViewById<View>(R.id.send_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, backend.requests().count { it.path == "/WALLET/SEND_GIFT" })
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
