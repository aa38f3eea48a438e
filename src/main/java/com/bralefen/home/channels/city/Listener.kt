package com.bralefen.home.channels.city

import android.view.View
import com.bralefen.main.explore.activity.LocationPermissionRequestView

/** What the city channel's rows tell their list: a row tapped at a position, the location asked for. */
interface Listener : LocationPermissionRequestView.Listener {
    fun onItemClick(view: View, position: Int)
}
