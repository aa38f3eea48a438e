package com.bralefen.main.nearby.people

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bralefen.nearby.live.R
import com.engine.glide.GlideImageLoader

/**
 * A person of the nearby people list: avatar, name, live state and distance; a tap is handed to
 * the [Listener] with the person and the row's position.
 */
class PeopleViewHolder(private val listener: Listener, itemView: View) : AbstractPeopleViewHolder(itemView) {

    interface Listener {
        fun onPeopleClick(people: NearbyPeople, position: Int)
    }

    private val avatarView: ImageView = itemView.findViewById(R.id.nearby_people_avatar)
    private val nameView: TextView = itemView.findViewById(R.id.nearby_people_name)
    private val statusView: TextView = itemView.findViewById(R.id.nearby_people_status)
    private val distanceView: TextView = itemView.findViewById(R.id.nearby_people_distance)
    private var itemPosition = -1
    private var people: NearbyPeople? = null

    fun updatePosition(position: Int) {
        itemPosition = position
    }

    fun bindData(data: NearbyPeople, holder: PeopleViewHolder) {
        people = data
        val entity = data.entity
        nameView.text = entity.user.nickname
        statusView.text = entity.online_text
        distanceView.text = entity.distance
        GlideImageLoader.getInstance().loadImage(entity.user.avatar, avatarView)
        holder.itemView.setOnClickListener { listener.onPeopleClick(data, itemPosition) }
    }

    /** The row came on screen: its avatar is shown again (a recycled view may hold another's). */
    fun onAttached() {
        people?.let { GlideImageLoader.getInstance().loadImage(it.entity.user.avatar, avatarView) }
    }

    companion object {
        @JvmStatic
        val layoutId: Int = com.bralefen.R.layout.nearby_people_item
    }
}

/** The card that asks for the location permission. */
class PermissionViewHolder(itemView: View) : AbstractPeopleViewHolder(itemView)
