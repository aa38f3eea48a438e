package com.bralefen.fansgroup.tasks

import android.app.Activity
import android.app.Application
import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.fansgroup.tasks.usecase.ChargeInfo
import com.bralefen.fansgroup.tasks.usecase.ChargeInfoItem
import com.bralefen.fansgroup.viewv2.FansGroupPriceView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The task list's charge row: the price options, the picked one, and the charge button. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChargeInfoViewHolderTest {

    private val picked = mutableListOf<ChargeInfoItem>()
    private val opened = mutableListOf<ChargeInfo>()
    private val listener = object : ChargeInfoViewHolder.Listener {
        override fun onPriceItemSelected(item: ChargeInfoItem) {
            picked.add(item)
        }

        override fun onOpenCharge(context: Context, chargeInfo: ChargeInfo) {
            opened.add(chargeInfo)
        }
    }

    @Before
    fun setUp() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
    }

    private fun holder(joinedStatus: Int): ChargeInfoViewHolder {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = LayoutInflater.from(activity).inflate(ChargeInfoViewHolder.getLayoutId(), null, false)
        return ChargeInfoViewHolder(view, listener, joinedStatus)
    }

    @Test
    fun rowShowsThePricesAndAPickAndTheButtonReachTheListener() {
        val holder = holder(1)
        val items = listOf(ChargeInfoItem(10, 30, 1.0f, 1), ChargeInfoItem(25, 90, 1.0f, 1))
        val info = ChargeInfo(items, 3, selectedIndex = 1)
        holder.bind(info)

        val priceView = holder.itemView.findViewById<FansGroupPriceView>(R.id.price_view)
        val button = holder.itemView.findViewById<TextView>(R.id.charge_button)
        assertEquals(2, priceView.childCount)
        assertEquals("30天\n10豆", (priceView.getChildAt(0) as TextView).text.toString())
        assertTrue(priceView.getChildAt(1).isSelected)
        assertTrue(button.isEnabled)
        assertEquals("立即开通", button.text.toString())

        priceView.getChildAt(0).performClick()
        assertEquals(listOf(items[0]), picked)
        assertTrue(priceView.getChildAt(0).isSelected)
        assertFalse(priceView.getChildAt(1).isSelected)

        button.performClick()
        assertEquals(1, opened.size)
        assertSame(info, opened[0])
    }

    @Test
    fun hiddenOptionsKeepTheirIndexAndAFailedChargeDoesNothing() {
        val holder = holder(2)
        val items = listOf(ChargeInfoItem(10, 30, 1.0f, 0), ChargeInfoItem(25, 90, 1.0f, 1))
        holder.bind(ChargeInfo(items, 1))
        val priceView = holder.itemView.findViewById<FansGroupPriceView>(R.id.price_view)
        val button = holder.itemView.findViewById<TextView>(R.id.charge_button)
        // The first option is not shown, so nothing is picked and the button stays off.
        assertEquals(1, priceView.childCount)
        assertFalse(button.isEnabled)
        assertEquals("立即续费", button.text.toString())
        priceView.getChildAt(0).performClick()
        assertEquals(listOf(items[1]), picked)
        assertTrue(button.isEnabled)

        picked.clear()
        holder.bind(ChargeInfo(emptyList(), 1, isFailure = true))
        priceView.getChildAt(0).performClick()
        button.performClick()
        assertTrue(picked.isEmpty())
        assertTrue(opened.isEmpty())
    }
}
