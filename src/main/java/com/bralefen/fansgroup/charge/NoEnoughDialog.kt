package com.bralefen.fansgroup.charge

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Tells the user that the balance does not cover the group's price and offers the recharge page
 * (through the charge interface the page hands in); cancel just closes it.
 */
class NoEnoughDialog(context: Context) : Dialog(context) {

    /** How the page pays: open its recharge page, or ask for a payment. */
    interface RequestPaymentInterface {
        fun charge(context: Context)
        fun requestPayment(context: Context)
    }

    private var chargeInterface: RequestPaymentInterface? = null

    fun setChargeInterface(chargeInterface: RequestPaymentInterface?) {
        this.chargeInterface = chargeInterface
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val density = context.resources.displayMetrics.density
        val pad = (20 * density).toInt()
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            setPadding(pad, pad, pad, pad)
        }
        root.addView(TextView(context).apply {
            text = "余额不足"
            setTextColor(Color.BLACK)
            textSize = 16f
            gravity = Gravity.CENTER
        })
        val buttons = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        buttons.addView(TextView(context).apply {
            tag = TAG_CANCEL
            text = "取消"
            gravity = Gravity.CENTER
            setPadding(pad, pad / 2, pad, pad / 2)
            setOnClickListener { dismiss() }
        }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        buttons.addView(TextView(context).apply {
            tag = TAG_CHARGE
            text = "去充值"
            gravity = Gravity.CENTER
            setTextColor(Color.parseColor("#FF3B6B"))
            setPadding(pad, pad / 2, pad, pad / 2)
            setOnClickListener {
                dismiss()
                chargeInterface?.charge(context)
            }
        }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        root.addView(buttons)
        setContentView(root)
    }

    companion object {
        const val TAG_CANCEL = "no_enough_cancel"
        const val TAG_CHARGE = "no_enough_charge"
    }
}
