package com.bralefen.wallet

import android.app.Application
import android.os.Looper
import com.bralefen.blacklist.BlackManager
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.user.UserUtilsLite
import com.bralefen.wallet.bean.WalletBean
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The wallet and the blacklist against the backend stand-in: what the server answers is kept. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WalletAndBlacklistTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            write(data, "WALLET/GET_WALLET.json",
                """{"errno":0,"errmsg":"","data":{"account":{"uid":"9","balance":120,"beike_balance":7}}}""")
            write(data, "USER/ADD_BLACK.json", """{"errno":0,"errmsg":"","data":{}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }

        private fun write(dir: File, path: String, text: String) {
            File(dir, path).apply { parentFile!!.mkdirs() }.writeText(text)
        }
    }

    @Before
    fun signIn() {
        RuntimeEnvironment.getApplication().getSharedPreferences(UserUtilsLite.PREFS, 0).edit()
            .putString(UserUtilsLite.KEY_UID, "9").putString(UserUtilsLite.KEY_TOKEN, "t1").commit()
    }

    private fun waitFor(done: () -> Boolean) {
        repeat(500) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun refreshKeepsTheBalancesAndTellsTheListener() {
        var loaded: WalletBean? = null
        val listener = object : MyWalletCache.GetMyWalletListener {
            override fun onWalletLoaded(bean: WalletBean) { loaded = bean }
        }
        MyWalletCache.getInstance().registerListener(listener).refresh()
        waitFor { loaded != null }
        MyWalletCache.getInstance().unregisterListener(listener)
        assertEquals(120L, MyWalletCache.getBalance())
        assertEquals(7L, MyWalletCache.getBeiKeBalance())
        assertEquals("use_gold_coin=1", backend.requests().last().body)
    }

    @Test
    fun blockedUserIsKeptOnceTheServerAgrees() {
        assertFalse(BlackManager.getInstance().isBlacked("42"))
        BlackManager.getInstance().addBlack("42")
        waitFor { BlackManager.getInstance().isBlacked("42") }
        assertTrue(BlackManager.getInstance().isBlocked("42"))
        assertEquals("uid=42", backend.requests().last().body)
    }
}
