package com.bralefen.profile.me.account

import android.app.Application
import android.os.Looper
import android.widget.TextView
import com.bralefen.R
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.utils.NumberUtils
import com.bralefen.wallet.WalletManager
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The account page keeps WALLET/GET_WALLET's wallet through saveWallet and shows what it kept. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NewAccountActivityTest {

    @Test
    fun theAccountPageShowsTheKeptWallet() {
        val backend: BackendStandIn = TestBackend.start(File("src/test/resources/backend"))
        try {
            val activity = Robolectric.buildActivity(NewAccountActivity::class.java).setup().get()
            val balance = activity.findViewById<TextView>(R.id.account_balance)
            repeat(500) {
                if (balance.text.isEmpty()) {
                    shadowOf(Looper.getMainLooper()).idle()
                    Thread.sleep(10)
                }
            }
            assertEquals(2680L, WalletManager.getBalance("10001"))
            assertEquals(activity.getString(R.string.me_account_balance, NumberUtils.formatCount(2680L), NumberUtils.formatCount(20L)), balance.text.toString())
        } finally {
            TestBackend.stop(backend)
        }
    }
}
