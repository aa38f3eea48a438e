/*
 * Collects a report's name, description, type and integer parameters, and checks resource ids
 * against a fixed set of six string resources.
 */
package com.bralefen.beauty.model

import com.bralefen.baseui.R

class BeautyReportingData {
    var reportName: String? = null

    var reportDesc: String? = null

    var reportType: Int = 0

    /**
     * Only isAllowedRes reads this set; it tests membership and nothing else.
     */
    private val allowedResIds: Set<Int> = linkedSetOf(
        R.string.Z2,
        R.string.N,
        R.string.L,
        R.string.J,
        R.string.I,
        R.string.Y2
    )

    val params: MutableMap<String, Int> = mutableMapOf()

    /**
     * Putting the same name twice overwrites the earlier value.
     */
    fun putParam(name: String, value: Int) {
        params[name] = value
    }

    fun isAllowedRes(res: Int): Boolean {
        return allowedResIds.contains(res)
    }
}
