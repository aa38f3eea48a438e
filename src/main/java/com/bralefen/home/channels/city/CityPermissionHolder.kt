package com.bralefen.home.channels.city

import com.bralefen.main.explore.activity.LocationPermissionRequestView

/** The location request row: its answers go to the list's listener. */
class CityPermissionHolder(private val view: LocationPermissionRequestView) : CityChannelViewHolder(view) {
    override fun onBind(item: CityListItem) {
        view.setListener(listener)
    }
}
