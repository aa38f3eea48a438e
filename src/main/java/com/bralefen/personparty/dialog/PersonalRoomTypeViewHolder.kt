/*
 * View holder for one room type card. It looks up its three views once, reports clicks by adapter
 * position, and `bind` fills in the color, icon and title.
 */
package com.bralefen.personparty.dialog

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.engine.glide.GlideImageLoader
import com.bralefen.R

class PersonalRoomTypeViewHolder(
    view: View,
    listener: OnTypeClickListener
) : RecyclerView.ViewHolder(view) {

    /**
     * `requireViewById` throws if the layout lacks the id, so a missing view fails here at
     * creation.
     */
    private val cardView: CardView = view.requireViewById(R.id.card_room_type)
    private val iconView: ImageView = view.requireViewById(R.id.iv_room_type_icon)
    private val titleView: TextView = view.requireViewById(R.id.tv_room_type_name)

    init {
        // The listener is set once per holder, and the position is read at click time, so recycled
        // holders still report their current slot.
        cardView.setOnClickListener { clickListener(listener, this, it) }
    }

    private fun clickListener(
        listener: OnTypeClickListener,
        viewHolder: PersonalRoomTypeViewHolder,
        view: View
    ) {
        // This can be `RecyclerView.NO_POSITION` (-1) if the holder is not bound to an adapter
        // item at click time.
        listener.onTypeClick(viewHolder.absoluteAdapterPosition)
    }

    fun bind(data: PersonalRoomTypeItem) {
        cardView.setCardBackgroundColor(data.bgColor)
        // The icon string is passed as-is to the image loader, including an empty string.
        GlideImageLoader.getInstance().loadImage(data.icon, iconView)
        titleView.text = data.name
    }

    interface OnTypeClickListener {
        fun onTypeClick(position: Int)
    }
}
