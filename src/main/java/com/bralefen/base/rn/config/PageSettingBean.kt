/*
 * Holds a page's minimum version and comma-separated uid suffixes.
 */
package com.bralefen.base.rn.config

import androidx.annotation.Keep

@Keep
data class PageSettingBean(
    val mini_version: Int,
    val page: String,
    val end_number: String,
) {
    /**
     * Recomputed on each access; blank entries are dropped.
     */
    val endNumberList: List<String>
        get() = end_number.split(",").map { it.trim() }.filter { it.isNotEmpty() }
}
