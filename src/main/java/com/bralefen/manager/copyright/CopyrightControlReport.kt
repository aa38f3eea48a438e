package com.bralefen.manager.copyright

/**
 * Pairs a serialized song report with its report key string.
 */
data class CopyrightControlReport(
    val reportSongJson: String,
    val reportKey: String,
)
