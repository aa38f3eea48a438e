/*
 * Projects the fields, serializes them to JSON and logs them under the GamePlatformV2 tag; a
 * serialization or logging failure drops the entry silently.
 */
package com.bralefen.detail.manager.game.platformv2

import com.engine.logfile.logMessage
import org.json.JSONException
import org.json.JSONObject

fun logDiagnostic(stage: String, outcome: String, fields: Map<String, String>) {
    val payload = try {
        JSONObject(GamePlatformDiagnosticProjection.project(stage, outcome, fields)).toString()
    } catch (error: JSONException) {
        return
    }
    try {
        logMessage("GamePlatformV2", payload)
    } catch (error: Exception) {
        // Logging failures are ignored.
    }
}
