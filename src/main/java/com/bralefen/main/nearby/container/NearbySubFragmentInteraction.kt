/*
 * Lets a nearby sub-page be told whether it is visible.
 */
package com.bralefen.main.nearby.container

interface NearbySubFragmentInteraction{
    fun setVisibleToUser(userVisible: Boolean)
}
