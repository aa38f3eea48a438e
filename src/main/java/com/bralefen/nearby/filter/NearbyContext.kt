package com.bralefen.nearby.filter

/**
 * What the nearby lists are loaded under: the user's [filter] and whether the app may read the
 * location ([locationGranted]). A list started under one context drops results that come back
 * after the context changed.
 */
data class NearbyContext(val filter: NearbyPeopleFilter, val locationGranted: Boolean) {

    /** The filter shows everybody. */
    fun hasNoFilter(): Boolean = filter.isDefault()
}
