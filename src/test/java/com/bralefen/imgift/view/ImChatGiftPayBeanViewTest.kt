package com.bralefen.imgift.view

import android.app.Activity
import android.app.Application
import android.widget.TextView
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.view.payBean.PaymentMethod
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The IM chat gift panel's pay view: no vouchers left (or logged out) shows 0 and pays from the wallet again. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ImChatGiftPayBeanViewTest {
    @After
    fun reset() {
        PaymentMethod.setPaymentType(PaymentMethod.WALLET)
        PaymentMethod.setSwitchEnabled(false)
    }

    @Test
    fun anEmptyVoucherBalanceFallsBackToWalletPay() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = ImChatGiftPayBeanView(activity, null)
        activity.setContentView(view)
        PaymentMethod.setPaymentType(PaymentMethod.VOUCHER)
        view.showBeanCount(0)
        assertEquals("0", view.findViewById<TextView>(R.id.imchat_pay_bean_count).text.toString())
        assertEquals(PaymentMethod.WALLET, PaymentMethod.getCurrentMethod())
    }
}
