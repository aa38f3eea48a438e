package com.bralefen.home.channels.city

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bralefen.home.R
import com.engine.glide.GlideImageLoader

/** A city's card: its icon and title; a tap goes to the listener with the row's position. */
class CityCardHolder(view: View, listener: Listener) : CityChannelViewHolder(view) {
    private val icon: ImageView = view.findViewById(R.id.city_card_icon)
    private val title: TextView = view.findViewById(R.id.city_card_title)

    init {
        view.setOnClickListener { listener.onItemClick(it, adapterPosition) }
    }

    override fun onBind(item: CityListItem) {
        (item as? CityCard)?.city?.let {
            title.text = it.title
            GlideImageLoader.getInstance().loadImage(it.icon, icon)
        }
    }

    companion object {
        val layoutId = R.layout.item_city_card
    }
}
