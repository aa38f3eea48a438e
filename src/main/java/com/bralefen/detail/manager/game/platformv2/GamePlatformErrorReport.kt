/*
 * Holds a structured engine error report and converts it to and from JSON with Gson. parse accepts
 * only schema version 1 text of at most 8192 characters whose fields match strict patterns, and it
 * turns any failure into null instead of throwing. toJsonObject writes the same shape and omits
 * sourceRetryable when it is null.
 */
package com.bralefen.detail.manager.game.platformv2

import com.google.gson.JsonObject
import com.google.gson.JsonParser

data class GamePlatformErrorReport(
    val key: String,
    val category: String,
    val message: String,
    val phase: String,
    val catalogSha256: String,
    val sourceRetryable: Boolean?
) {
    fun toJsonObject(): JsonObject {
        return JsonObject().apply {
            addProperty("schemaVersion", 1)
            addProperty("key", key)
            addProperty("category", category)
            addProperty("message", message)
            addProperty("phase", phase)
            addProperty("catalogSha256", catalogSha256)
            sourceRetryable?.let { addProperty("sourceRetryable", it) }
        }
    }

    companion object {
        fun parse(raw: String?): GamePlatformErrorReport? {
            if (raw.isNullOrEmpty() || raw.length > 8192) return null
            return try {
                val value = JsonParser.parseString(raw).asJsonObject
                val schemaVersion = value["schemaVersion"]
                // Requires a JSON number that reads as 1, so the string "1" fails; a missing
                // schemaVersion makes this call throw, which the catch turns into null.
                require(schemaVersion.asJsonPrimitive.isNumber && schemaVersion.asString == "1")
                val key = value.requireString("key")
                val category = value.requireString("category")
                val message = value.requireString("message")
                val phase = value.requireString("phase")
                val catalogSha256 = value.requireString("catalogSha256")
                require(key.matches(Regex("[A-Z][A-Z0-9_]{0,63}")))
                require(category.matches(Regex("[a-z][a-z0-9_]{0,63}")))
                require(phase.matches(Regex("[a-z][a-z0-9_]{0,63}")))
                require(catalogSha256.matches(Regex("[a-f0-9]{64}")))
                // Control characters below 0x20 and DEL are refused, but any other character,
                // including non-ASCII, is allowed.
                require(message.isNotBlank() && message.length <= 512 && message.all { it.code >= 0x20 && it != '\u007f' })
                GamePlatformErrorReport(
                    key = key,
                    category = category,
                    message = message,
                    phase = phase,
                    catalogSha256 = catalogSha256,
                    sourceRetryable = value.get("sourceRetryable")?.let {
                        // An absent key yields null, but an explicit JSON null is not a primitive
                        // and rejects the whole report.
                        require(it.isJsonPrimitive && it.asJsonPrimitive.isBoolean)
                        it.asBoolean
                    }
                )
            } catch (error: RuntimeException) {
                null
            }
        }

        /**
         * A missing name gives a null element and a NullPointerException here, which parse also
         * catches as a RuntimeException.
         */
        private fun JsonObject.requireString(name: String): String {
            val value = get(name)
            require(value.isJsonPrimitive && value.asJsonPrimitive.isString)
            return value.asString
        }
    }
}
