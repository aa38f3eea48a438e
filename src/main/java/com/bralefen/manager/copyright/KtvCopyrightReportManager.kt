package com.bralefen.manager.copyright

// Escapes only backslashes and double quotes for embedding in a JSON string literal.
internal fun escapeJson(input: String): String {
    // Backslashes must be replaced first, or those added before quotes would be doubled.
    return input
        .replace("\\", "\\\\")
        .replace("\"", "\\\"")
}

// Falls back to scene|song|timestamp when no session id is set.
fun CopyrightReportPayload.buildReportKey(): String {
    val stableSessionKey = if (sessionId.isNotEmpty()) sessionId else "${sceneId}|${songId}|${timestamp}"
    // Same session and reason give one key, e.g. "s1" and "stop" yield "s1|stop".
    return "${stableSessionKey}|${finishReason}"
}
