/*
 * Holds the global switch, comma-separated uid black and white lists, and per-page settings, with
 * lazily parsed list and map views.
 */
package com.bralefen.base.rn.config

import androidx.annotation.Keep

@Keep
data class RNConfigBean(
    val on: Boolean = false,
    val black_list: String = "",
    val white_list: String = "",
    val page_setting: List<PageSettingBean> = emptyList()
) {
    val blackList: List<String> by lazy {
        black_list.split(",").map { it.trim() }.filter { it.isNotEmpty() }
    }

    val whiteList: List<String> by lazy {
        white_list.split(",").map { it.trim() }.filter { it.isNotEmpty() }
    }

    val pageSettingMap: Map<String, PageSettingBean> by lazy {
        // If a page appears more than once, the last entry wins.
        page_setting.associateBy { it.page }
    }
}
