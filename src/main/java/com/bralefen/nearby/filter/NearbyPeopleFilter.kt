package com.bralefen.nearby.filter

/**
 * The filter of the nearby lists: which [gender] (0 all, 1 male, 2 female) and which [status]
 * (0 all, 1 live now) to show.
 */
data class NearbyPeopleFilter(val gender: Int, val status: Int) {

    /** Everybody is shown. */
    fun isDefault(): Boolean = this == createDefault()

    companion object {
        const val GENDER_ALL = 0
        const val STATUS_ALL = 0

        @JvmStatic
        fun createDefault(): NearbyPeopleFilter = NearbyPeopleFilter(GENDER_ALL, STATUS_ALL)
    }
}
