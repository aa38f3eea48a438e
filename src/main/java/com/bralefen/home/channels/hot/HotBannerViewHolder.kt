package com.bralefen.home.channels.hot

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.feeds.banner.BannerItem
import com.bralefen.staggeredfeed.R
import com.bumptech.glide.Glide

/**
 * The banner cards row of the hot list ([BannerItemList]): one card a banner, its picture and title;
 * each card is reported exposed when bound, and a tap opens its target.
 */
class HotBannerViewHolder(itemView: View, private val listener: Listener) : HotViewHolder(itemView) {

    interface Listener {
        fun onBannerExposed(item: BannerItem, position: Int)

        fun onSchemaClick(url: String)
    }

    object ViewHolder {
        @JvmStatic
        fun getItemLayout(): Int = R.layout.hot_banner_cards
    }

    private val cards: LinearLayout = itemView.findViewById(R.id.hot_banner_cards)

    override fun bind(position: Int, item: HotItem) {
        val list = item as? BannerItemList ?: return
        cards.removeAllViews()
        list.banners.forEachIndexed { index, card ->
            val cell = View.inflate(itemView.context, R.layout.hot_banner_card, null)
            cell.findViewById<TextView>(R.id.hot_banner_title).text = card.title ?: ""
            Glide.with(cell).load(card.image).into(cell.findViewById<ImageView>(R.id.hot_banner_image))
            cell.setOnClickListener { card.target?.takeIf { it.isNotEmpty() }?.let(listener::onSchemaClick) }
            cards.addView(cell, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            val banner = BannerItem().apply {
                name = card.title
                image = card.image
                target = card.target
                firstSource = card.firstSource
                secondSource = card.secondSource
            }
            listener.onBannerExposed(banner, index)
        }
    }
}
