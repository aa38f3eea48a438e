/*
 * Shows the user's contribution score and rank in a task list row, with the score styled, and
 * opens the fans rank list when the row is tapped. bind stores the MyContribution, which the click
 * listener and updateRank read later. Until bind has run, a tap does nothing and updateRank is
 * ignored.
 */
package com.bralefen.fansgroup.tasks

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.TextView
import com.bralefen.GlobalFunctionsLite
import com.bralefen.fansgroup.R
import com.bralefen.fansgroup.fanslistnew.FansRankListActivityNew
import com.bralefen.fansgroup.tasks.usecase.MyContribution
import com.bralefen.font.FontTypeFaceSpanable

class MyContributionHolder(private val view: View) : TaskListItemViewHolder(view) {

    companion object {
        val layoutRes = R.layout.item_my_contribution
    }

    private val typeface = GlobalFunctionsLite.getGlobalGridFont(view.context)
    private val contributionView = view.findViewById<TextView>(R.id.contribution_view)

    private var contribution: MyContribution? = null

    init {
        // The listener reads the stored contribution on each tap, so it always uses the last bound
        // item. It does nothing when clubInfo is null.
        view.setOnClickListener { view ->
            contribution?.clubInfo?.let { info ->
                val context = view.context
                val bundle = Bundle()
                bundle.putInt("extra_fans_score_index", 1)
                FansRankListActivityNew.startWithBundle(
                    context, info.uid, info.clubId, "", 1, bundle
                )
            }
        }
    }

    fun bind(myContribution: MyContribution) {
        contribution = myContribution
        val scoreNum = myContribution.score.toString()
        val rankNum = when {
            // A pos of 0 gets its own unranked label with no number.
            myContribution.pos == 0L -> "未上榜"
            // Large positions are capped, so a pos of 1500 shows as 999+.
            myContribution.pos > 999 -> "排名：999+"
            else -> "排名：${myContribution.pos}"
        }

        val contributionStr = view.context.getString(R.string.my_contribution_format, scoreNum, rankNum)
        // Highlight the score part of the formatted text
        val scoreNumIndex = contributionStr.indexOf(scoreNum)
        val scoreNumEnd = scoreNumIndex + scoreNum.length

        val highlightColor = view.context.resources.getColor(R.color.contribution_score_color)
        val spanContribution = SpannableStringBuilder(contributionStr).apply {
            // The score span is enlarged 1.57 times, coloured and set in the grid font. The
            // exclusive flags keep text inserted at either edge from taking the style.
            setSpan(RelativeSizeSpan(1.57f), scoreNumIndex, scoreNumEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(ForegroundColorSpan(highlightColor), scoreNumIndex, scoreNumEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(FontTypeFaceSpanable(typeface), scoreNumIndex, scoreNumEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        contributionView.text = spanContribution
    }

    fun updateRank(score: Long) {
        // Only the score changes in the copy; pos and clubInfo are kept from the last bind.
        val last = contribution?.copy(score = score)
        last?.let { bind(it) }
    }

}
