/*
 * Builds query parameters for the public-room request, always sending mode, local and num, and
 * adding offset only when it is given.
 */
package com.bralefen.nearby.live

import com.bralefen.kotlin.Params

data class GetPublicRoomParams(
    val mode: String,
    val local: Int,
    val num: Int = 30,
    val offset: String?
) : Params() {
    init {
        params["mode"] = mode
        params["local"] = local.toString()
        params["num"] = num.toString()
        offset?.run { params["offset"] = this }
    }

    companion object {
        private const val modeOne = 1
        private const val modeTwo = 2
        private const val modeThree = 3
        private const val defaultModes = "$modeOne,$modeTwo,$modeThree"
        private const val defaultLocal = 1
        private const val noLocal = 0
        private const val defaultNum = 30
        /**
         * defaultInstance asks for modes 1,2,3 with local set to 1, whereas create uses the same
         * modes and count but sets local to 0 and takes an optional offset for paging.
         */
        val defaultInstance = GetPublicRoomParams(
            defaultModes,
            defaultLocal,
            defaultNum,
            null
        )

        fun create(offset: String? = null) =
            GetPublicRoomParams(defaultModes, noLocal, defaultNum, offset)
    }
}
