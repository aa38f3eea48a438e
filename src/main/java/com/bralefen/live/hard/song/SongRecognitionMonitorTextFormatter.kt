/*
 * Renders a SongRecognitionMonitorSnapshot as multi-line key=value text. formatSnapshot writes the
 * top-level fields in fixed groups, one group per line, and hands the nested input config,
 * targets, report window and send result to private extension helpers. Each helper returns "none"
 * when its value is null or empty, so the output always has the same keys in the same order.
 */
package com.bralefen.live.hard.song

internal object SongRecognitionMonitorTextFormatter {
    /**
     * Groups are separated by newlines and fields within a group by ", "; the sendResult line gets
     * no trailing newline, so a caller appending more text must add its own.
     */
    fun formatSnapshot(snapshot: SongRecognitionMonitorSnapshot): String {
        return buildString {
            append("recognizing=").append(snapshot.isRecognizing).append('\n')
            append("eligible=").append(snapshot.eligible).append(", ")
            // Enum values print as their lowercased constant name, e.g. SOURCE_NOT_KTV becomes
            // source_not_ktv.
            append("reason=").append(snapshot.ineligibleReason.name.lowercase()).append(", ")
            append("playing=").append(snapshot.isPlaying).append(", ")
            append("cloudEnabled=").append(snapshot.cloudEnabled).append(", ")
            append("audioKitReady=").append(snapshot.audioKitReady).append('\n')
            append("source=").append(snapshot.source.name.lowercase()).append(", ")
            append("scene=").append(snapshot.scene.name.lowercase()).append(", ")
            append("generation=").append(snapshot.generation).append('\n')
            append("playbackConfirmed=").append(snapshot.playbackConfirmed).append(", ")
            append("trackConfirmed=").append(snapshot.trackConfirmed).append(", ")
            append("trackIndex=").append(snapshot.trackIndex).append(", ")
            append("headsetConnected=").append(snapshot.headsetConnected).append('\n')
            append("songId=").append(snapshot.songId).append(", ")
            append("liveId=").append(snapshot.liveId).append(", ")
            append("uid=").append(snapshot.uid).append('\n')
            append("playMusicVolume=").append(snapshot.playMusicVolume).append(", ")
            append("playMusicVolumeThreshold=").append(snapshot.playMusicVolumeReportThreshold).append('\n')
            append("version=").append(snapshot.reportVersion).append('\n')
            append("input=").append(snapshot.activeInputConfig.formatInputConfig()).append('\n')
            append("lastTargets=").append(snapshot.lastTargets.formatTargets()).append('\n')
            append("lastReport=").append(snapshot.lastReportWindow.formatReportWindow()).append('\n')
            append("sendResult=").append(snapshot.lastMetricsReportResult.formatResult())
        }
    }

    /**
     * Nested values separate fields with ',' and no space, which keeps them apart from the ", "
     * separators of the top-level line they sit on.
     */
    private fun SongRecognitionInputConfig?.formatInputConfig(): String {
        if (this == null) return "none"
        return buildString {
            append("sampleRate=").append(sampleRate).append(',')
            append("channels=").append(channels).append(',')
            append("sampleFmt=").append(sampleFmt)
        }
    }

    private fun SongRecognitionReportWindow?.formatReportWindow(): String {
        if (this == null) return "none"
        // A scene whose toBusinessId returns null is shown as business=unsupported rather than
        // left blank.
        val business = scene.toBusinessId() ?: "unsupported"
        return buildString {
            append("window=").append(windowStartMs).append('-').append(windowEndMs).append(',')
            append("reason=").append(reason).append(',')
            append("scene=").append(scene.name.lowercase()).append(',')
            append("business=").append(business)
        }
    }

    private fun SongMetricsReportResult?.formatResult(): String {
        if (this == null) return "none"
        return buildString {
            append("status=").append(status.name.lowercase()).append(',')
            append("reason=").append(reason).append(',')
            // Null ret and business print as empty text, so "ret=," means no value, unlike the
            // "none" used for empty metric collections.
            append("ret=").append(ret ?: "").append(',')
            append("business=").append(business ?: "").append(',')
            append("metricKeys=")
                .append(if (metricKeys.isEmpty()) "none" else metricKeys.joinToString("|")).append(',')
            append("metricValues=")
                .append(
                    if (metricValues.isEmpty()) {
                        "none"
                    } else {
                        // Entries become key:value pairs joined by '|' in the map's iteration
                        // order, e.g. entries a=1 and b=2 give "a:1|b:2".
                        metricValues.entries.joinToString("|") { entry ->
                            "${entry.key}:${entry.value}"
                        }
                    }
                )
        }
    }

    private fun List<SongRecognitionTarget>.formatTargets(): String {
        if (isEmpty()) return "none"
        // Each target renders as label:score=..,smoothed=..,active=.., and targets are joined by
        // '|' so the commas inside one target do not clash with the separator between targets.
        return joinToString(separator = "|") { target ->
            buildString {
                append(target.label.label).append(':')
                append("score=").append(target.score).append(',')
                append("smoothed=").append(target.smoothedScore).append(',')
                append("active=").append(target.active)
            }
        }
    }
}
