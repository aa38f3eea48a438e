package com.bralefen.payment

import android.app.Application
import android.widget.Button
import android.widget.LinearLayout
import com.bralefen.manager.EventBusManager
import com.bralefen.payment.bean.ChargeResult
import com.bralefen.user.UserUtilsLite
import com.bralefen.wallet.WalletManager
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

class ChargeCatcher {
    var result: ChargeResult? = null

    @Subscribe
    fun onCharge(r: ChargeResult) {
        result = r
    }
}

/** The recharge dialog: the billing service answers unpaid, and closing tells the screens behind. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PaymentDialogActivityTest {

    @Test
    fun rechargeStaysUnpaidAndClosingPostsTheBalance() {
        WalletManager.setBalance(UserUtilsLite.getUserId(), 30L)
        val controller = Robolectric.buildActivity(PaymentDialogActivity::class.java).setup()
        val activity = controller.get()
        assertEquals("余额：30", activity.balanceView.text.toString())

        val root = activity.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as LinearLayout
        (root.getChildAt(2) as Button).performClick()
        assertEquals(30L, WalletManager.getBalance(UserUtilsLite.getUserId()))

        val catcher = ChargeCatcher()
        EventBusManager.getInstance().getEventBus().register(catcher)
        try {
            activity.finish()
        } finally {
            EventBusManager.getInstance().getEventBus().unregister(catcher)
        }
        val posted = catcher.result
        assertNotNull(posted)
        assertFalse(posted!!.success)
        assertEquals(30L, posted.amount)
    }
}
