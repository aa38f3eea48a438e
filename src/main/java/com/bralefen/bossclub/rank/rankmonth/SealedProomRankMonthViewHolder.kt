/*
 * Binds the month room ranking rows to views. Each holder inflates its own layout through create
 * and looks up its child views once at construction. Its bind method then fills those views from a
 * ranked room row, or from the fixed tip string. Ranked rows show a badge image for places one to
 * three and a plain number otherwise.
 */
package com.bralefen.bossclub.rank.rankmonth

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.engine.glide.GlideImageLoader
import com.bralefen.GlobalFunctionsLite
import com.bralefen.bossclub.R
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.resources.R.drawable
import com.bralefen.utils.StringUtilsLite
import com.bralefen.views.CircleImageView

sealed class SealedProomRankMonthViewHolder(view: View) : FeedViewHolder(view) {
    class ProomRankMonthViewHolder(view: View) : SealedProomRankMonthViewHolder(view) {

        companion object {
            fun create(parent: ViewGroup): ProomRankMonthViewHolder {
                // Inflated against parent so its layout params apply, but not attached to it.
                val v = LayoutInflater.from(parent.context).inflate(R.layout.item_proom_rank_month, parent, false)
                return ProomRankMonthViewHolder(v)
            }

            /**
             * Only places 1, 2 and 3 have a badge; any other index, including 0 or a negative one,
             * falls back to the number text.
             */
            private val rankBackgrounds: Map<Int, Int> = mapOf(
                    1 to drawable.ic_rank_1,
                    2 to drawable.ic_rank_2,
                    3 to drawable.ic_rank_3
            )
        }

        private val rankView = view.findViewById<TextView>(R.id.tv_rank)
        private val avatarView = view.findViewById<CircleImageView>(R.id.iv_avatar)
        private val nameView = view.findViewById<TextView>(R.id.tv_name)
        private val scoreView = view.findViewById<TextView>(R.id.tv_score)
        private val bossNumView = view.findViewById<TextView>(R.id.tv_boss_num)
        private val levelView = view.findViewById<TextView>(R.id.tv_club_level)

        fun bind(proomRankMonth: SealedProomRankMonth.ProomRankMonth) {
            val bg = rankBackgrounds[proomRankMonth.index]
            if (bg == null) {
                // Clearing the background matters because a recycled holder may still carry a
                // badge from an earlier row.
                rankView.background = null
                rankView.text = proomRankMonth.index.toString()
                rankView?.typeface = GlobalFunctionsLite.getTypeface()
            } else {
                rankView.setBackgroundResource(bg)
                // The badge stands in for the number, so any earlier number text is cleared.
                rankView.text = ""
            }
            GlideImageLoader.get().loadImage(proomRankMonth.avatar, avatarView)
            // Names longer than 10 characters are cut to their first 10 plus "...", so a
            // 12-character name is shown as 13 characters.
            nameView.text = when {
                proomRankMonth.name.length <= 10 -> proomRankMonth.name
                else -> "${proomRankMonth.name.substring(0, 10)}..."
            }
            scoreView.text = proomRankMonth.score.toString()
            // The count is passed as a string into the formatted resource, as is the club level
            // below.
            bossNumView.text = StringUtilsLite.getString(R.string.boss_club_proom_month_rank_boss_num, "${proomRankMonth.bossNum}")
            levelView.text = StringUtilsLite.getString(R.string.boss_club_proom_month_rank_club_level, "${proomRankMonth.clubLevel}")
        }
    }


    class TipViewHolder(view: View) : SealedProomRankMonthViewHolder(view) {

        companion object {
            fun create(parent: ViewGroup): TipViewHolder {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.item_proom_rank_month_tip, parent, false)
                return TipViewHolder(v)
            }
        }

        private val tipView = view.findViewById<TextView>(R.id.tv_tip)

        fun bind() {
            tipView.text = StringUtilsLite.getString(R.string.boss_club_proom_month_rank_tip)
        }

    }
}
