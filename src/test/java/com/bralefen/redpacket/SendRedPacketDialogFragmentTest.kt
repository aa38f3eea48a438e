package com.bralefen.redpacket

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.bean.AuchorBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The red packet sheet: its page takes an amount from 100 to 5000 and says why another is refused. */
@RunWith(RobolectricTestRunner::class)
class SendRedPacketDialogFragmentTest {

    @Test
    fun theAmountMustLieBetween100And5000() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val anchor = AuchorBean().apply { uid = "9"; nickname = "主播" }
        val sheet = SendRedPacketDialogFragment.newInstance(anchor, "live1")
        sheet.show(activity.supportFragmentManager, "red_packet")
        shadowOf(Looper.getMainLooper()).idle()

        val page = sheet.childFragmentManager.fragments.single() as SingleRedPacketFragment
        val view = page.requireView()
        val amount = view.findViewById<EditText>(R.id.edit_num)
        val send = view.findViewById<Button>(R.id.btn_send)
        val tip = view.findViewById<TextView>(R.id.tv_money_tip)
        assertFalse(send.isEnabled)

        amount.setText("50")
        assertFalse(send.isEnabled)
        assertEquals(View.VISIBLE, tip.visibility)
        assertEquals(activity.getString(R.string.red_packet_limit_min), tip.text.toString())

        amount.setText("6000")
        assertFalse(send.isEnabled)
        assertEquals(activity.getString(R.string.red_packet_limit_max), tip.text.toString())

        amount.setText("300")
        assertTrue(send.isEnabled)
        assertEquals(View.INVISIBLE, tip.visibility)
    }
}
