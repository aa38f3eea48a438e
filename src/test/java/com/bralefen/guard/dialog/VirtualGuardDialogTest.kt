package com.bralefen.guard.dialog

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.bralefen.R
import com.bralefen.guard.GuardManager
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.user.UserUtilsLite
import com.bralefen.wallet.WalletManager
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The guard pendant's click opens the guard panel: the seat's holder, its battle gifts, and a send. */
@RunWith(RobolectricTestRunner::class)
class VirtualGuardDialogTest {

    @Test
    fun pendantClickShowsTheSeatAndSendsThePickedBattleGiftWhenTheWalletPays() {
        com.bralefen.base.BaseApplication.init(RuntimeEnvironment.getApplication())
        UserUtilsLite.accountPrefs().edit().putString(UserUtilsLite.KEY_UID, "me").commit()
        WalletManager.setBalance("me", 0)
        answer("VirtualPK/GUARD_TAB", """{"errno":0,"errmsg":"","data":{"occupyMessage":{"nickname":"Kai","power":"1024",""" +
            """"conNow":50,"conTotal":100},"giftList":[{"giftId":"g1","name":"Sword","amount":10},""" +
            """{"giftId":"g2","name":"Bow","amount":20},{"giftId":"g3","name":"Axe","amount":30}]}}""")
        answer("VirtualPK/SEND_FIGHT_GIFT", """{"errno":0,"errmsg":"","data":{}}""")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val manager = GuardManager(activity, FrameLayout(activity)).apply {
            setLiveId("L1")
            setAuthorId("A1")
        }

        manager.handleGuardClick(false, null, 100L, null, null, 0)
        val dialog = ShadowDialog.getLatestDialog() as VirtualGuardDialog
        val name = dialog.pkView.findViewById<View>(R.id.virtual_pk_name)
        waitUntil { findText(name, "Kai") }
        assertTrue(backend.requests().any { it.path == "/VirtualPK/GUARD_TAB" && it.query.contains("author=A1") })
        assertTrue(findText(dialog.pkView.findViewById(R.id.virtual_pk_gift2), "Bow"))

        dialog.pkView.findViewById<View>(R.id.virtual_pk_gift2).performClick()
        dialog.pkView.findViewById<View>(R.id.virtual_pk_send).performClick()
        // The wallet can't pay 20: nothing is sent.
        assertFalse(backend.requests().any { it.path == "/VirtualPK/SEND_FIGHT_GIFT" })

        WalletManager.setBalance("me", 100)
        dialog.pkView.findViewById<View>(R.id.virtual_pk_send).performClick()
        waitUntil { !dialog.isShowing }
        assertEquals(1, backend.requests().count { it.path == "/VirtualPK/SEND_FIGHT_GIFT" && it.body.contains("gift_id=g2") })
        assertFalse(dialog.isShowing)
        activity.finish()
    }

    private fun waitUntil(done: () -> Boolean) {
        for (i in 0 until 200) {
            if (done()) return
            Thread.sleep(25)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun findText(view: View, text: String): Boolean = when (view) {
        is TextView -> view.text.toString() == text
        is android.view.ViewGroup -> (0 until view.childCount).any { findText(view.getChildAt(it), text) }
        else -> false
    }

    private fun answer(path: String, json: String) {
        File(data, "$path.json").apply { parentFile!!.mkdirs() }.writeText(json)
    }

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
        fun stopBackend() = TestBackend.stop(backend)
    }
}
