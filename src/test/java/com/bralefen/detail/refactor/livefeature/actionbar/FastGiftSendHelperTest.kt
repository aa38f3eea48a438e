package com.bralefen.detail.refactor.livefeature.actionbar

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Looper
import com.bralefen.base.BaseApplication
import com.bralefen.bean.AuchorBean
import com.bralefen.dialog.CustomDialogWithNotShowAgain
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.user.UserUtilsLite
import com.bralefen.wallet.MyWalletCache
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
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

/**
 * The room's fast gift: sent to the anchor when the wallet covers its price (after the confirmation, until
 * it is confirmed with "don't show again"), else the recharge tip shows.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FastGiftSendHelperTest {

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

    private fun answer(path: String, json: String) {
        val file = File(data, "$path.json")
        file.parentFile!!.mkdirs()
        file.writeText(json)
    }

    private fun waitUntil(done: () -> Boolean) {
        for (i in 0 until 200) {
            if (done()) return
            Thread.sleep(25)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun gift(id: String, amount: Int) = FastGift().apply {
        giftid = id; giftname = "棒棒糖"; icon = "icon-$id"; this.amount = amount; platform = "1"
    }

    @Test
    fun theGiftGoesOutWhenTheWalletCoversItElseTheRechargeTipShows() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        UserUtilsLite.accountPrefs().edit().putString(UserUtilsLite.KEY_UID, "me").commit()
        answer("WALLET/GET_WALLET", """{"errno":0,"data":{"account":{"balance":100,"voucher_balance":0}}}""")
        answer("WALLET/SEND_GIFT", """{"errno":0,"data":{"account":{"balance":70,"voucher_balance":0}}}""")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val sent = mutableListOf<String?>()
        val helper = FastGiftSendHelper()
        helper.listener = object : IFastSendListener {
            override fun getContext(): Context = activity
            override fun getAuthor() = AuchorBean().apply { uid = "a1" }
            override fun getFromId() = "r1"
            override val extra: String? = null
            override fun onGiftSent(icon: String?, size: Int) {
                sent.add(icon)
            }
        }
        waitUntil { MyWalletCache.getBalance() == 100L }

        // A gift not confirmed before asks first; confirmed with "don't show again" ticked, it goes out,
        // and the next send of it goes out without asking.
        helper.sendFastGift(gift("g1", 30), 30)
        val confirm = ShadowDialog.getLatestDialog() as CustomDialogWithNotShowAgain
        assertTrue(confirm.isShowing)
        assertTrue(sent.isEmpty())
        confirm.setChecked(true)
        confirm.confirmButton.performClick()
        waitUntil { sent.isNotEmpty() }
        assertEquals(listOf("icon-g1"), sent)
        assertTrue(backend.requests().any { it.path == "/WALLET/SEND_GIFT" && it.body.contains("g1") })
        helper.sendFastGift(gift("g1", 30), 30)
        waitUntil { sent.size == 2 }
        assertEquals(listOf("icon-g1", "icon-g1"), sent)
        assertSame(confirm, ShadowDialog.getLatestDialog())

        helper.sendFastGift(gift("g2", 500), 500)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(backend.requests().any { it.path == "/WALLET/SEND_GIFT" && it.body.contains("g2") })
        helper.release()
    }
}
