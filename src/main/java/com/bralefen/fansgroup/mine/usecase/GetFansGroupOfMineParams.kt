/*
 * Paging and display options for loading the user's own fan groups; only f, start and length go
 * into the request's parameter map.
 */
package com.bralefen.fansgroup.mine.usecase

import com.bralefen.kotlin.Params

data class GetFansGroupOfMineParams(
    val start: Int,
    val length: Int,
    val balance: Long,
    val level: Int,
    val showGroupOfMine: Boolean,
    val showLottery: Boolean
) :
    Params() {
    init {
        // Filled in init, so every instance carries these request values before any service call.
        this.getParams()["f"] = "android_new"
        this.getParams()["start"] = start.toString()
        this.getParams()["length"] = length.toString()
    }

    /**
     * Page one is start 0; it decides whether header rows are added.
     */
    val isFirstPage: Boolean
        get() = start == 0

    companion object
}
