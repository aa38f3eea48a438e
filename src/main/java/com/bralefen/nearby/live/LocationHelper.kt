package com.bralefen.nearby.live

import com.bralefen.env.AppEnvLite
import com.bralefen.location.Location
import com.bralefen.location.Map360

/**
 * The last known position of the user for the nearby lists (what Location holds), and a new fix on
 * request (Map360 writes it into Location when it comes).
 */
object LocationHelper {
    val latitude: Double
        get() = Location.getLatitude()

    val longitude: Double
        get() = Location.getLongitude()

    val city: String?
        get() = Location.getCity()

    val address: String
        get() = Location.getFullAddress()

    private var map: Map360? = null

    fun refreshLocation() {
        (map ?: Map360(AppEnvLite.getContext()).also { map = it }).startLocation()
    }
}
