/*
 * Carries a version and an error string, both empty by default.
 */
package com.bralefen.live.hard.song

internal data class ReportVersionReadResult(
    val version: String = "",
    val error: String = ""
)
