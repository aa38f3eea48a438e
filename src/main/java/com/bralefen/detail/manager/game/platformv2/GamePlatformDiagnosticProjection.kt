/*
 * Reduces diagnostic data to an allowlist before logging. Stage and outcome are blanked unless
 * they match valuePattern, and platform is fixed to android. Each field is kept only when its key
 * is allowed and its value matches the pattern.
 */
package com.bralefen.detail.manager.game.platformv2

object GamePlatformDiagnosticProjection {
    private val allowedFieldKeys = setOf(
        "roomId", "liveId", "instanceId", "appId", "environment",
        "mgId", "gameRoomId", "sdkVersion", "generation", "state",
        "contentStage", "action", "error_code", "catalog_sha256",
        "reason", "duration_ms", "progress_bucket", "version"
    )

    private val valuePattern = "[A-Za-z0-9_.:-]{1,200}".toRegex()

    fun project(stage: String, outcome: String, fields: Map<String, String>): Map<String, String> {
        val base = mapOf(
            "stage" to stage.takeIf(valuePattern::matches).orEmpty(),
            "outcome" to outcome.takeIf(valuePattern::matches).orEmpty(),
            "platform" to "android"
        )
        val safeFields = buildMap {
            fields.forEach { (key, value) ->
                if (key in allowedFieldKeys && valuePattern.matches(value)) {
                    put(key, value)
                }
            }
        }
        // No allowed key is stage, outcome or platform, so fields never overwrite the base
        // entries.
        return base + safeFields
    }

    /**
     * Values are not checked here; project later drops any that fail the pattern, such as an appId
     * containing a space.
     */
    fun buildLaunchFields(params: GamePlatformLaunchParams): Map<String, String> {
        return mapOf(
            "appId" to params.appId,
            "environment" to params.environment.wireValue,
            "mgId" to params.mgId.toString(),
            "gameRoomId" to params.roomId
        )
    }
}
