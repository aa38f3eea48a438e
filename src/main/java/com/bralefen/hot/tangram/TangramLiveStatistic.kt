package com.bralefen.hot.tangram

/** Where a tangram hot page's lives are shown, for their reports: the page's shown name, its category and tab. */
data class TangramLiveStatistic(val displayName: String, val categoryName: String, val tabIndex: Int)
