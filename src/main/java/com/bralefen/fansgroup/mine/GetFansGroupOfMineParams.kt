/*
 * Holds paging and display options for the joined-club list; only f, start and length go into the
 * parameter map.
 */
package com.bralefen.fansgroup.mine

import com.bralefen.kotlin.Params

data class GetFansGroupOfMineParams(val start: Int, val length: Int, val balance: Long, val level: Int,
                                    val showGroupOfMine: Boolean, val showLottery: Boolean) : Params() {
    init {
        paramMap()["f"] = "android_new"
        paramMap()["start"] = start.toString()
        paramMap()["length"] = length.toString()
    }

    /**
     * A start of 0 selects the header rows.
     */
    val isFirstPage: Boolean
        get() = start == 0
}
