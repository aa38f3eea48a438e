package com.bralefen.nearby.filter

/**
 * The people filter the nearby lists start with. The cloud control presets the gender shown
 * ([setPreSelectedSex]: 0 all, 1 male, 2 female); the status filter starts at all.
 */
class NearbyPeopleFilterManger private constructor() {

    private var preSelectedSex = NearbyPeopleFilter.GENDER_ALL

    fun setPreSelectedSex(sex: Int) {
        preSelectedSex = sex
    }

    companion object {
        @JvmField
        val instance = NearbyPeopleFilterManger()

        @JvmStatic
        fun currentFilter(): NearbyPeopleFilter =
            NearbyPeopleFilter(instance.preSelectedSex, NearbyPeopleFilter.STATUS_ALL)
    }
}
