/*
 * Shows the charge price options and the charge button for one ChargeInfo row. bind stores the
 * ChargeInfo, converts its items into price beans for the price view and restores the selected
 * index. It enables the button only when the selected bean has more than zero days. Picking a
 * price re-checks the button and passes the item at the same position to the listener. A button
 * click passes the stored ChargeInfo and the button's context to the listener. Both callbacks do
 * nothing while the stored ChargeInfo is null or marked as a failure.
 */
package com.bralefen.fansgroup.tasks

import android.content.Context
import android.view.View
import android.widget.TextView
import com.bralefen.fansgroup.R
import com.bralefen.fansgroup.beanv2.ClubInfo
import com.bralefen.fansgroup.beanv2.FansGroupPriceBean
import com.bralefen.fansgroup.tasks.usecase.ChargeInfo
import com.bralefen.fansgroup.tasks.usecase.ChargeInfoItem
import com.bralefen.fansgroup.viewv2.FansGroupPriceView

class ChargeInfoViewHolder(view: View, val listener: Listener, private var joinedStatus: Int) : TaskListItemViewHolder(view) {

    private val priceView: FansGroupPriceView = view.findViewById(R.id.price_view)
    init {
        // The callback reads actionButton and chargeInfo only when a price is picked, which is
        // after construction has assigned both.
        priceView.setClickListener(object : FansGroupPriceView.ClickListener {
            override fun onPriceSelected(position: Int, bean: FansGroupPriceBean?) {
                actionButton.isEnabled = bean != null && bean.day > 0
                chargeInfo?.let { chargeInfo ->
                    if (chargeInfo.isFailure.not()) {
                        // The position fits itemList because bind builds the beans by mapping
                        // itemList in order.
                        listener.onPriceItemSelected(chargeInfo.itemList[position])
                    }
                }
            }
        })
    }
    private val actionButton: TextView = view.findViewById(R.id.charge_button)
    init {
        actionButton.setOnClickListener {
            chargeInfo?.let { chargeInfo ->
                if (chargeInfo.isFailure) return@let
                val context = actionButton.context
                listener.onOpenCharge(context, chargeInfo)
            }
        }
    }
    private var chargeInfo: ChargeInfo? = null
    fun bind(chargeInfo: ChargeInfo) {
        this.chargeInfo = chargeInfo
        // A failed ChargeInfo is still stored so clicks are ignored, but the views keep whatever
        // an earlier bind showed.
        if (chargeInfo.isFailure) return
        val clubStageConfig = ClubInfo.getStageConfig(chargeInfo.level)
        priceView.setData(chargeInfo.itemList.map {
            FansGroupPriceBean(it.duration, it.price, it.ratio, it.is_show)
        }, chargeInfo.level)
        priceView.setSelectedIndex(chargeInfo.selectedIndex)
        actionButton.setBackgroundResource(clubStageConfig.openFansGroupStageDrawableResId)
        // The button state is read back from the view, so it follows the index the view accepted
        // rather than the raw selectedIndex.
        val priceBean = priceView.getSelectedBean()
        actionButton.isEnabled = priceBean != null && priceBean.day > 0
        // joinedStatus is fixed at construction, and only the value 2 selects the joined text.
        if (joinedStatus == 2) {
            actionButton.setText(R.string.charge_button_text_joined)
        } else {
            actionButton.setText(R.string.charge_button_text)
        }
    }

    interface Listener {
        fun onPriceItemSelected(item: ChargeInfoItem)
        fun onOpenCharge(context: Context, chargeInfo: ChargeInfo)
    }

    companion object {
        private val layoutRes = R.layout.item_charge_info
        fun getLayoutId() = layoutRes
    }
}
