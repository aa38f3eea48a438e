package com.bralefen.fansgroup.charge

import android.app.Activity
import android.app.Application
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Date

/** The club payment confirmation names the price and whether the club is opened or renewed. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChargeConfirmDialogTest {

    @Test
    fun renewalShowsPriceAndPayButtons() {
        com.bralefen.base.BaseApplication.init(org.robolectric.RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dialog = ChargeConfirmDialog(activity, 2, 300, Date(0))
        dialog.show()

        assertEquals("续费真爱团", dialog.titleView.text.toString())
        assertEquals("确认支付300，续费真爱团吗？", dialog.contentView.text.toString())
        assertEquals("确认支付", dialog.confirmButton.text.toString())
        assertEquals("再想想", dialog.cancelButton.text.toString())
        assertEquals(Color.parseColor("#FF999999"), dialog.cancelButton.currentTextColor)

        // Type 1 opens the club.
        assertEquals("开通真爱团", ChargeConfirmDialog(activity, 1, 300, Date(0)).titleView.text.toString())
    }
}
