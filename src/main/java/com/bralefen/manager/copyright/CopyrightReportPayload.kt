package com.bralefen.manager.copyright

data class CopyrightReportPayload(
    val songId: String,
    val timestamp: String,
    val playDurationSec: Int,
    val mediaType: Int,
    val fileType: String,
    val startPositionMs: Int,
    val endPositionMs: Int,
    val sceneId: String,
    val terminalId: String,
    val finishReason: String,
    val sessionId: String,
) {
    /**
     * Builds the JSON by hand. String fields pass through escapeJson and numbers go in bare, under
     * snake_case keys such as play_duration for playDurationSec.
     */
    fun toJsonString(): String {
        val sb = StringBuilder()
        sb.append("{")
        sb.append("\"song_id\":\"").append(escapeJson(songId)).append("\"")
        sb.append(",\"scene_id\":\"").append(escapeJson(sceneId)).append("\"")
        sb.append(",\"terminal_id\":\"").append(escapeJson(terminalId)).append("\"")
        sb.append(",\"timestamp\":\"").append(escapeJson(timestamp)).append("\"")
        sb.append(",\"play_duration\":").append(playDurationSec)
        sb.append(",\"media_type\":").append(mediaType)
        sb.append(",\"file_type\":\"").append(escapeJson(fileType)).append("\"")
        sb.append(",\"start_position\":").append(startPositionMs)
        sb.append(",\"end_position\":").append(endPositionMs)
        sb.append("}")
        return sb.toString()
    }
}
