/*
 * Outcome kinds: sent, skipped before any send, or failed during the send.
 */
package com.bralefen.live.hard.song

enum class SongMetricsReportStatus {
    SENT,
    SKIPPED,
    FAILED
}
