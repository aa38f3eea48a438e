/*
 * Shows the fans-group fund total and an optional lottery button. bind must run before any tap,
 * because the click handler reads a lateinit item and would throw while it is unset.
 * buildTotalText puts the balance into a string resource and restyles only the digits, using the
 * level's stage color, the digit typeface and a larger size.
 */
package com.bralefen.fansgroup.mine

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.bralefen.GlobalFunctionsLite
import com.bralefen.fansgroup.R
import com.bralefen.fansgroup.beanv2.ClubInfo
import com.bralefen.font.FontTypeFaceSpanable
import com.bralefen.statistics.EventAgentWrapper

class GroupMoneyViewHolder(rootView: ViewGroup, private var listener: GroupMoneyViewListener?) : FansGroupOfMineListItemViewHolder(rootView) {

    interface GroupMoneyViewListener {
        fun onItemClick(view: View, item: GroupMoneyItem)
    }

    companion object {
        fun getLayoutId(): Int {
            return R.layout.item_fans_group_money
        }
    }

    /**
     * Loaded once per holder and reused on every bind.
     */
    private val typeface: Typeface = GlobalFunctionsLite.getDigitTypeface(rootView.context)

    private val fundView: TextView = rootView.findViewById(R.id.group_money)
    private val lotteryView: View = rootView.findViewById(R.id.group_lottery)

    private lateinit var groupMoneyItem: GroupMoneyItem

    init {
        lotteryView.setOnClickListener {
            // The analytics event is logged even when the listener is null; the listener then gets
            // the item from the last bind.
            EventAgentWrapper.onEvent(lotteryView.context, "love_regiment_hongbao")
            listener?.onItemClick(it, groupMoneyItem)
        }
    }

    private fun buildTotalText(item: GroupMoneyItem): CharSequence {
        // The level selects the stage configuration, whose main color tints the digits.
        val stageConfig = ClubInfo.getStageConfig(item.level)
        val resources = fundView.context.resources
        val color = resources.getColor(stageConfig.mainColorRes)
        val balanceStr = item.balance.toString()
        val balanceStrLen = balanceStr.length
        val text = fundView.context.getString(R.string.fans_group_money_total, balanceStr)
        // Finds the digits inside the formatted text. For a balance of 1200, the spans cover the
        // four characters starting where 1200 appears.
        val start = text.indexOf(balanceStr)
        val end = start + balanceStrLen
        val ssb = SpannableStringBuilder(text)
        // The digits are drawn at 1.57 times the surrounding size. Exclusive flags keep the spans
        // from growing over text inserted at their edges.
        ssb.setSpan(RelativeSizeSpan(1.57f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(FontTypeFaceSpanable(typeface), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return ssb
    }

    fun bind(groupMoneyItem: GroupMoneyItem) {
        this.groupMoneyItem = groupMoneyItem
        fundView.text = buildTotalText(groupMoneyItem)
        if (groupMoneyItem.showLottery) {
            lotteryView.visibility = View.VISIBLE
        } else {
            lotteryView.visibility = View.GONE
        }
    }
}
