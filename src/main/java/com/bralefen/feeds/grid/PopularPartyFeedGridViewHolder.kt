package com.bralefen.feeds.grid

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bralefen.feeds.R

/**
 * A cell of the popular party grid (layout popular_party_grid_item): a feed grid cell
 * (popular_party_content, shown by a [FeedGridViewHolder]) or, for the list's last item, the
 * "more" cell (popular_party_more).
 */
class PopularPartyFeedGridViewHolder private constructor(
    private val layout: ConstraintLayout,
    private val grid: FeedGridViewHolder,
) {

    /** Collects what a click on the cell's cover does. */
    class Builder(private val layout: ConstraintLayout, private val fullspan: Boolean) {
        private var clickListener: ((View) -> Unit)? = null

        fun setOnClick(listener: (View) -> Unit) {
            clickListener = listener
        }

        fun build(): PopularPartyFeedGridViewHolder {
            val grid = FeedGridViewHolder.Builder(layout, fullspan, null, true).apply {
                clickListener?.let { onClick(it) }
            }.build()
            return PopularPartyFeedGridViewHolder(layout, grid)
        }
    }

    fun contentView(): View = layout.findViewById(R.id.popular_party_content)

    fun moreView(): View = layout.findViewById(R.id.popular_party_more)

    /** The bottom-left text: the name. */
    fun bottomStartView(): TextView = grid.nameView

    /** The bottom-right text: the heat. */
    fun bottomEndView(): TextView = grid.heatView

    fun infoView(): TextView = grid.infoView

    fun bind(data: FeedGridViewHolder.FeedGridViewModel, needHideLabel: Boolean) = grid.bind(data, needHideLabel)
}
