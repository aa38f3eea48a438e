package com.bralefen.guard.dialog.holder

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.manager.EventBusManager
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

/** The random expedition page: its offers, the wallet check before paying, and the invasion it starts. */
@RunWith(RobolectricTestRunner::class)
class RandomExpeditionViewTest {

    @Test
    fun anOfferIsPaidOnlyWhenTheWalletCoversItAndThenTheInvasionRuns() {
        com.bralefen.base.BaseApplication.init(RuntimeEnvironment.getApplication())
        UserUtilsLite.accountPrefs().edit().putString(UserUtilsLite.KEY_UID, "me").commit()
        WalletManager.setBalance("me", 10)
        answer("VirtualPK/RANDOM_EXPEDITION", """{"errno":0,"errmsg":"","data":{"invade":false,"invadePayConfigList":[""" +
            """{"id":"c1","name":"Small","amount":50,"buttonMessage":"Go","invadeNum":5},""" +
            """{"id":"c2","name":"Big","amount":90,"buttonMessage":"Go","invadeNum":9}]}}""")
        answer("VirtualPK/EXPEDITION_NOTICES", """{"errno":0,"errmsg":"","data":["", "Rina joined"]}""")
        answer("VirtualPK/EXPEDITION_PAY", """{"errno":0,"errmsg":"","data":{"time":"12:00","message":"sent","level":1}}""")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = RandomExpeditionView(activity, "A1", "me", 1)
        activity.setContentView(view)
        val title = view.findViewById<TextView>(R.id.expeditionTitle)
        waitUntil { title.visibility == View.VISIBLE && title.text.isNotEmpty() }
        assertEquals("50钻 Go", title.text.toString())
        // A blank notice is dropped.
        assertEquals("Rina joined", view.findViewById<TextView>(R.id.expeditionNotice).text.toString())

        title.performClick()
        assertFalse(backend.requests().any { it.path.endsWith("PAY") })

        WalletManager.setBalance("me", 100)
        title.performClick()
        val count = view.findViewById<TextView>(R.id.expeditionCount)
        waitUntil { count.text.isNotEmpty() }
        assertTrue(backend.requests().any { it.path.endsWith("PAY") && it.body.contains("c1") })
        assertEquals("入侵进度 1/5", count.text.toString())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.onGongList).visibility)
        activity.finish()
        EventBusManager.getInstance().eventBus.unregister(view)
    }

    @Test
    fun anOfferWithoutRewardsShowsNoneOfTheOtherOffersRewards() {
        com.bralefen.base.BaseApplication.init(RuntimeEnvironment.getApplication())
        UserUtilsLite.accountPrefs().edit().putString(UserUtilsLite.KEY_UID, "me").commit()
        answer("VirtualPK/RANDOM_EXPEDITION", """{"errno":0,"errmsg":"","data":{"invade":false,"invadePayConfigList":[""" +
            """{"id":"c1","name":"Small","amount":50,"buttonMessage":"Go","invadeNum":5,""" +
            """"showRewardList":[{"icon":"","name":"Crown","message":"a crown"}]},""" +
            """{"id":"c2","name":"Big","amount":90,"buttonMessage":"Go","invadeNum":9}]}}""")
        answer("VirtualPK/EXPEDITION_NOTICES", """{"errno":0,"errmsg":"","data":[]}""")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = RandomExpeditionView(activity, "A1", "me", 1)
        activity.setContentView(view)
        val title = view.findViewById<TextView>(R.id.expeditionTitle)
        waitUntil { title.visibility == View.VISIBLE && title.text.isNotEmpty() }
        val awards = view.findViewById<RecyclerView>(R.id.awardList)
        assertEquals(1, awards.adapter!!.itemCount)

        view.findViewById<View>(R.id.giftItem2).performClick()

        assertEquals("90钻 Go", title.text.toString())
        assertEquals(0, awards.adapter!!.itemCount)
        activity.finish()
        EventBusManager.getInstance().eventBus.unregister(view)
    }

    private fun waitUntil(done: () -> Boolean) {
        for (i in 0 until 200) {
            if (done()) return
            Thread.sleep(25)
            shadowOf(Looper.getMainLooper()).idle()
        }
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
