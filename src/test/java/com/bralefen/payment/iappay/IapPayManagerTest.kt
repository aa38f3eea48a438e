package com.bralefen.payment.iappay

import android.app.Activity
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** A charge through the pay manager: billing can't be had, so it ends unpaid with the pay-failed toast. */
@RunWith(RobolectricTestRunner::class)
class IapPayManagerTest {

    @Test
    fun chargeEndsUnpaid() {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val manager = IapPayManager.getInstance(controller.get())
        var paid: String? = null
        manager.setPayListener(object : IapPayManager.IapPayListener {
            override fun onCancel() {}
            override fun onFailure() {}
            override fun onSuccess(dcsn: String?) {
                paid = dcsn
            }
        })
        try {
            manager.startPay("pack1", null, 1, 1, "dcsn1", 6)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("支付失败", ShadowToast.getTextOfLatestToast())
            assertEquals(null, paid)
        } finally {
            manager.release()
            controller.destroy()
        }
    }
}
