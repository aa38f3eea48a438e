/*
 * A Keep-annotated per-tag entry whose suffixes and minimum version NewWatchConfig.amIOff reads.
 */
package com.bralefen.detail

import androidx.annotation.Keep

@Keep
data class TabSetting(
    val tag: String? = "",
    val end_number: String? = "",
    val mini_version: String? = "",
)
