/*
 * Shows a list of coupons in a RecyclerView in one of two modes chosen by an integer style: style
 * 0 gives each row a check box for choosing a coupon against an order amount, and style 1 gives
 * each row a use button driven by the coupon's status. The adapter keeps the coupon list, order
 * amount, listener and style, and copies the last three into each ViewHolder when the holder is
 * created, so those setters only reach holders made afterwards. Each bind resets and refills the
 * row's views, and taps reach the shared CouponListView.Listener only when the network is
 * available.
 */
package com.bralefen.payment

import android.annotation.SuppressLint
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.baseui.R as BaseUiR
import com.bralefen.env.AppEnvLite
import com.bralefen.network.HttpUtilsLite
import com.bralefen.payment.bean.CouponBean
import com.bralefen.resources.R as ResourcesR
import com.bralefen.utils.TimeUtils
import com.bralefen.utils.ToastUtils

class CouponListAdapter(private var style: Int = 0) :
    RecyclerView.Adapter<CouponListAdapter.ViewHolder>() {

    private var orderAmount = ""
    /**
     * Owned by the adapter and replaced in full by setCoupons; positions passed to
     * onBindViewHolder index into this list.
     */
    private var coupons = ArrayList<CouponBean>()
    private var listener: CouponListView.Listener? = null

    companion object

    /**
     * Keeps the style it was created with, so a later setStyle on the adapter does not change this
     * holder; every view lookup is nullable and a missing view is simply skipped by the safe
     * calls.
     */
    class ViewHolder(itemView: View, private var style: Int) :
        RecyclerView.ViewHolder(itemView) {

        private var discountView: TextView? = itemView.findViewById(R.id.coupon_discount_title)
        private var typeView: TextView? = itemView.findViewById(R.id.coupon_type_desc)
        private var dividerView: View? = itemView.findViewById(R.id.coupon_divider)
        private var titleView: TextView? = itemView.findViewById(R.id.coupon_title)
        private var expireTipView: TextView? = itemView.findViewById(R.id.coupon_expire_tip)
        private var futureBadgeView: TextView? = itemView.findViewById(R.id.coupon_not_started)
        private var expireAtView: TextView? = itemView.findViewById(R.id.coupon_expire_at)
        private var checkBox: ImageView? = itemView.findViewById(R.id.coupon_check)
        /**
         * The layout's original check drawable, kept so an eligible coupon can get it back after
         * the recycled row showed the disabled image.
         */
        private val checkDrawable = checkBox?.drawable
        private var actionView: TextView? = itemView.findViewById(R.id.coupon_action)
        private var payDescView: TextView? = itemView.findViewById(R.id.coupon_pay_desc)

        private var orderAmount = ""
        private var listener: CouponListView.Listener? = null

        @SuppressLint("SetTextI18n")
        fun bind(couponInfo: CouponBean?) {
            val resources = itemView.context.resources
            if (couponInfo == null) return

            // Colour, alpha and tip background are set on every bind so a recycled row starts from
            // the same look whatever it showed before.
            titleView?.setTextColor(resources.getColor(ResourcesR.color.coupon_title_text))

            itemView.alpha = 1f

            expireTipView?.setBackgroundResource(R.drawable.bg_coupon_expire_tip)

            // The last character of the discount title is drawn at half size
            val discountTitle = SpannableString(couponInfo.couponDiscountTitle)
            // The span covers only the final index, e.g. for a three-character title it runs from
            // 2 to 3.
            discountTitle.setSpan(
                RelativeSizeSpan(.5f),
                couponInfo.couponDiscountTitle.length - 1,
                couponInfo.couponDiscountTitle.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            discountView?.text = discountTitle
            typeView?.text = couponInfo.couponTypeDesc
            titleView?.text = couponInfo.title

            // With no tip text the row shows the expiry date with the suffix instead; otherwise
            // only the tip is shown.
            if (TextUtils.isEmpty(couponInfo.expireTip)) {
                expireTipView?.visibility = View.GONE
                expireAtView?.visibility = View.VISIBLE
                expireAtView?.text = "${couponInfo.expireAt}到期"
            } else {
                expireTipView?.visibility = View.VISIBLE
                expireTipView?.text = couponInfo.expireTip
                expireAtView?.visibility = View.GONE
            }

            // Coupons starting at least a day from now are shown as not yet usable
            val startDay = (couponInfo.startTime - TimeUtils.currentTimeMillis()) / 1000
            val isFutureCoupon = startDay >= 86400

            // Hidden by default and turned on only by the future-coupon block at the end of bind.
            futureBadgeView?.isVisible = false
            if (style == 0) {
                checkBox?.isVisible = true
                checkBox?.isSelected = couponInfo.isSelected
                // The order amount string is parsed as a float, e.g. "50" against a least consume
                // amount of 100 gives the disabled image and a toast on tap instead of selection.
                if (orderAmount.toFloat() < couponInfo.leastConsumeAmount) {
                    checkBox?.setImageResource(R.drawable.ic_coupon_check_disabled)
                    checkBox?.setOnClickListener { toastMinAmount(it) }
                } else {
                    checkBox?.setImageDrawable(checkDrawable)
                    checkBox?.setOnClickListener { onSelectClick(this, couponInfo, it) }
                }
                actionView?.isVisible = false
                actionView?.setOnClickListener(null)
                payDescView?.isVisible = false
            } else if (style == 1) {
                checkBox?.isVisible = false
                checkBox?.setOnClickListener(null)

                actionView?.isVisible = true
                payDescView?.isVisible = false

                // LOCKED shows the pay description and an in-use label, CONSUMED and EXPIRE hide
                // the button, and any other status gets the go-use label.
                when (couponInfo.couponStatus) {
                    "LOCKED" -> {
                        payDescView?.isVisible = true
                        payDescView?.text = couponInfo.payDesc
                        actionView?.text = "使用中"
                    }
                    "CONSUMED" -> {
                        actionView?.isVisible = false
                    }
                    "EXPIRE" -> {
                        actionView?.isVisible = false
                    }
                    else -> {
                        actionView?.text = "去使用"
                    }
                }

                // Only NORMAL gets a click handler, so a status outside the four named shows the
                // go-use label but does nothing when tapped.
                if (couponInfo.couponStatus == "NORMAL") {
                    actionView?.setOnClickListener { onUseClick(this, couponInfo, it) }
                } else {
                    actionView?.setOnClickListener(null)
                }
            }

            // Runs after either style branch and overrides it: future coupons show only the expiry
            // date and the not-started badge, with no check box or button.
            if (isFutureCoupon) {
                expireTipView?.isVisible = false
                expireAtView?.isVisible = true
                expireAtView?.text = "${couponInfo.expireAt}到期"

                checkBox?.isVisible = false
                checkBox?.setOnClickListener(null)
                actionView?.isVisible = false
                payDescView?.isVisible = false
                futureBadgeView?.isVisible = true
            }
        }

        private fun toastMinAmount(view: View) {
            ToastUtils.showToastRes(
                AppEnvLite.getContext(),
                R.string.coupon_amount_not_reached
            )
        }

        /**
         * Forwards the tap to the listener copied in at creation; with no network a toast is shown
         * and the listener is not called.
         */
        private fun onSelectClick(holder: ViewHolder, info: CouponBean, view: View) {
            if (HttpUtilsLite.isNetworkAvailable(view.context)) {
                holder.listener?.onCouponClicked(info)
            } else {
                ToastUtils.showToastRes(
                    AppEnvLite.getContext(),
                    BaseUiR.string.network_unavailable
                )
            }
        }

        /**
         * Passes the coupon's least consume amount and code to the listener, under the same
         * network check as selection.
         */
        private fun onUseClick(holder: ViewHolder, bean: CouponBean, view: View) {
            if (HttpUtilsLite.isNetworkAvailable(view.context)) {
                holder.listener?.onCouponApplied(
                    bean.leastConsumeAmount,
                    bean.couponCode
                )
            } else {
                ToastUtils.showToastRes(
                    AppEnvLite.getContext(),
                    BaseUiR.string.network_unavailable
                )
            }
        }

        fun setOrderAmount(amount: String) {
            this.orderAmount = amount
        }

        fun setListener(l: CouponListView.Listener?) {
            this.listener = l
        }

        /**
         * Used by the payload rebind; it changes only the selected state, not the image or click
         * handler.
         */
        fun setChecked(isSelected: Boolean) {
            checkBox?.isSelected = isSelected
        }
    }

    /**
     * Copies the given items into the adapter's own list, then rebinds every row.
     */
    fun setCoupons(data: ArrayList<CouponBean>) {
        this.coupons.clear()
        this.coupons.addAll(data)
        notifyDataSetChanged()
    }

    fun setListener(l: CouponListView.Listener?) {
        this.listener = l
    }

    /**
     * Existing holders keep the amount they were created with; only holders created after this
     * call see the new value.
     */
    fun setOrderAmount(amount: String) {
        this.orderAmount = amount
    }

    fun setStyle(mode: Int) {
        this.style = mode
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(coupons[position])
    }

    /**
     * A non-empty payload triggers a partial rebind that only refreshes the check state from the
     * coupon's isSelected flag; an empty payload does a full bind.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            holder.setChecked(coupons[position].isSelected)
        }
    }

    override fun getItemCount(): Int {
        return coupons.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_coupon_list, parent, false)
        // Order amount and listener are copied here once, which is how each holder gets them.
        return ViewHolder(view, style).apply {
            setOrderAmount(this@CouponListAdapter.orderAmount)
            setListener(this@CouponListAdapter.listener)
        }
    }
}
