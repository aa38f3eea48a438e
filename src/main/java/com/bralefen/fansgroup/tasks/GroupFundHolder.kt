/*
 * Shows a group fund count inside a formatted string. The number is enlarged, coloured and drawn
 * in the grid font, and tapping the row opens the rank list on tab 2. bind loads the colour and
 * caches it, and setCount reuses the cached colour to redraw only the number. Calling setCount
 * before bind uses colour 0.
 */
package com.bralefen.fansgroup.tasks

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.TextView
import com.bralefen.GlobalFunctionsLite
import com.bralefen.fansgroup.R
import com.bralefen.fansgroup.grouplist.FansGroupRankListActivity
import com.bralefen.fansgroup.tasks.usecase.GroupFund
import com.bralefen.font.FontTypeFaceSpanable

class GroupFundHolder(view: View) : TaskListItemViewHolder(view) {

    val rootView: View = view
    private val countView: TextView = rootView.findViewById(R.id.group_fund)
    private val typeface: Typeface = GlobalFunctionsLite.GetGlobalGridFont(rootView.context)
    private var color: Int = 0
    init {
        rootView.setOnClickListener {
            FansGroupRankListActivity.startWithTab(rootView.context, 2)
        }
    }

    fun bind(groupFund: GroupFund) {
        val count = groupFund.count
        val strCount: String = count.toString()
        // The colour is loaded on bind and kept in a field so that setCount can apply the same
        // colour later.
        color = rootView.context.resources.getColor(R.color.group_fund_count_color)
        countView.text = buildCountText(strCount, color)
    }

    fun setCount(count: Long) {
        countView.text = buildCountText(count.toString(), color)
    }

    // Enlarges, colors and applies the grid font to the count inside the formatted text
    private fun buildCountText(count: String, color: Int): CharSequence {
        val template = rootView.context.resources.getString(R.string.group_fund_count, count)
        val builder = SpannableStringBuilder(template)
        // The spans cover the first place where the count's digits appear in the formatted text.
        // For example, count 120 found at index 4 gives the range 4 to 7.
        val idx = template.indexOf(count)
        val end = idx + count.length
        // The number is drawn at 1.57 times the surrounding text size. Exclusive span edges keep
        // text inserted at either end unstyled.
        builder.setSpan(RelativeSizeSpan(1.57f), idx, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(ForegroundColorSpan(color), idx, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(FontTypeFaceSpanable(typeface), idx, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return builder
    }

    companion object {
        private val layoutRes = R.layout.item_group_fund
        fun getLayoutId() = layoutRes
    }
}
