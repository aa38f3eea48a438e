/*
 * Coarse report outcome; the result's reason tells the two FAILED causes apart.
 */
package com.bralefen.live.dance

enum class DanceMetricsReportStatus {
    SENT,
    SKIPPED,
    FAILED
}
