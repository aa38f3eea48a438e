package com.bralefen.nearby

/**
 * The nearby filter as a request sends it: [gender] (0 all, 1 male, 2 female) and [status] (0 all,
 * 1 live now), as NearbyPeopleFilter holds them.
 */
data class FilterParam(val gender: Int, val status: Int)
