/*
 * Presents a bottom dialog listing coupons for an order, built by create from an order amount and
 * an already chosen coupon code carried in the arguments. onCreate registers on the event bus and
 * reads the arguments, onViewCreated wires the header buttons, error view and CouponListView and
 * then requests the NORMAL coupons, and onDestroy unregisters. Picking a coupon toggles it and,
 * when it becomes selected, asks the list to compute the discount; deselecting posts a
 * CouponCancelEvent, which this fragment also receives and answers by clearing the list's
 * selection.
 */
package com.bralefen.payment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.bralefen.R
import com.bralefen.constant.ConstConfig
import com.bralefen.manager.EventBusManager
import com.bralefen.manager.PreferenceManager
import com.bralefen.payment.bean.CouponBean
import com.bralefen.payment.bean.CouponCancelEvent
import com.bralefen.utils.JumpUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.views.BottomDialogFragment
import com.bralefen.views.TextViewWithFont
import com.bralefen.views.common.ViewError
import kotlin.jvm.JvmStatic
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CouponListDialogFragment : BottomDialogFragment() {

    companion object {
        @JvmStatic
        fun create(orderRmb: String, couponCode: String): CouponListDialogFragment {
            val dialog = CouponListDialogFragment()
            val args = Bundle()
            args.putString("order_amount", orderRmb)
            args.putString("coupon_code", couponCode)
            dialog.arguments = args
            return dialog
        }
    }

    private var listView: CouponListView? = null
    private var errorView: ViewError? = null

    private var couponCode = ""
    private var orderAmount = ""

    /**
     * Shows the stored rule tip as a toast, and shows nothing when the tip is empty.
     */
    private fun onRuleClick(view: View) {
        val tip = PreferenceManager.getCouponRuleTip()
        if (!TextUtils.isEmpty(tip)) {
            ToastUtils.showToastText(activity, tip)
        }
    }

    private fun onSubscribeClick(view: View) {
        // Opens the list's schema as a dialog-style page at 0.75 of the height; a null schema does
        // nothing.
        listView?.schema?.run {
            JumpUtils.SubscriptH5Inner.url(this).setDialogStyle(true).setTransparent(true).setHeightRatio(0.75f).open()
        }
    }

    /**
     * Also used as the error view's retry action, reloading the NORMAL coupons.
     */
    private fun onNormalFilterClick(view: View) {
        listView?.requestCouponList("NORMAL")
    }

    private fun onCloseClick(view: View) {
        dismissAllowingStateLoss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The check keeps the fragment from being registered twice; onDestroy undoes it with the
        // matching check.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this)
        }
        setStyle(STYLE_NORMAL, R.style.CouponListDialog)
        // Missing arguments become empty strings, not null.
        couponCode = arguments?.getString("coupon_code") ?: ""
        orderAmount = arguments?.getString("order_amount") ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        return inflater.inflate(R.layout.dialog_coupon_list, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this)
        }
    }

    /**
     * Delivered on the main thread, including events this fragment posts itself when a coupon is
     * deselected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(couponCancelEvent: CouponCancelEvent?) {
        listView?.clearSelection()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.coupon_dialog_title).text = ConstConfig.passThrough(PreferenceManager.getCouponTitle())
        view.findViewById<ImageView>(R.id.coupon_rule_icon).setOnClickListener { onRuleClick(it) }
        view.findViewById<TextView>(R.id.coupon_subscribe_entry).setOnClickListener { onSubscribeClick(it) }

        errorView = view.findViewById<ViewError>(R.id.coupon_error_view)?.apply {
            setMode(0)
            retryView?.setOnClickListener { onNormalFilterClick(it) }
        }

        view.findViewById<TextViewWithFont>(R.id.coupon_dialog_close).setOnClickListener { onCloseClick(it) }

        listView = view.findViewById<CouponListView>(R.id.coupon_list_view)?.apply {
            adapterMode = 0
            selectedCouponCode = this@CouponListDialogFragment.couponCode
            tipText = this@CouponListDialogFragment.orderAmount
            // Load success and network failure each show either the list or the error view, never
            // both.
            listener = (object : CouponListView.Listener {
                override fun onCouponsLoaded() {
                    errorView?.setVisibility(View.GONE)
                    listView?.setVisibility(View.VISIBLE)
                }

                override fun onNetworkUnavailable() {
                    errorView?.setVisibility(View.VISIBLE)
                    listView?.setVisibility(View.GONE)
                }

                override fun onCouponApplied(leastConsumeAmount: Float, couponCode: String) {
                }

                override fun onCouponsEmpty() {
                }

                // The coupon is toggled first, so isSelected below reflects the state after the
                // tap.
                override fun onCouponClicked(couponInfo: CouponBean) {
                    listView?.toggleSelect(couponInfo)
                    if (couponInfo.isSelected) {
                        listView?.discountCalculation(this@CouponListDialogFragment.orderAmount, couponInfo.couponCode)
                    } else {
                        EventBusManager.getInstance().getEventBus()
                            .post(CouponCancelEvent())
                    }
                }
            })
        }
        // Requested after the listener is attached, so the load callbacks reach the handlers
        // above.
        listView?.requestCouponList("NORMAL")
    }
}
