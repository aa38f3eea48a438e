package com.bralefen.main.nearby.people

import com.bralefen.kotlin.Params

data class GetNearbyPeopleServiceParams(
        private val offset: String = "0",
        private val num: Int = 20,
        private val gender: Int,
        private val status: Int
) : Params() {
    /**
     * Every field is copied into map as a string, including the defaults.
     */
    init {
        map["offset"] = offset
        map["num"] = num.toString()
        map["gender"] = gender.toString()
        map["status"] = status.toString()
    }

    /**
     * Compared as a string, so only the exact value "0" marks the first page.
     */
    val isDefaultOffset get() = offset == "0"

    companion object {}
}
