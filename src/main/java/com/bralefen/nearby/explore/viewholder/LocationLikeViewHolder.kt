/*
 * Wraps a location-permission request view that is built in code rather than inflated, and passes
 * the adapter's listener to it. The holder itself has no bind step.
 */
package com.bralefen.nearby.explore.viewholder

import android.view.View
import android.view.ViewGroup
import com.bralefen.main.explore.activity.LocationPermissionRequestView
import com.bralefen.nearby.explore.NearbyLikeExploreAdapter

class LocationLikeViewHolder(view: View) : NearbyLikeExploreViewHolder(view) {

    companion object {
        fun create(
            parent: ViewGroup,
            listener: NearbyLikeExploreAdapter.Listener
        ): LocationLikeViewHolder {
            val view = LocationPermissionRequestView(parent.context, 0)
            view.setListener(listener)
            return LocationLikeViewHolder(view)
        }
    }

}
