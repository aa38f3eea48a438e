/*
 * Turns a JSON configuration string into a page name, a bundle key and a property map, and can
 * turn that map into an Android Bundle. fromRnInfo checks the input and throws
 * IllegalArgumentException with a short reason code when the text is not a single JSON object or a
 * name is blank. It drops reserved and environment keys from the JSON, converts the other values
 * with toJsonValue, and then lays host-supplied properties on top. equals and hashCode cover all
 * three fields, so callers can tell when a configuration is unchanged.
 */
package com.bralefen.lashou.view

import android.os.Bundle
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

internal class ActivityBadgeRnProps(
    val pageName: String,
    val bundleKey: String,
    private val properties: Map<String, Any?>
) {
    /**
     * Each call builds a new Bundle from the stored map through propertiesToBundle.
     */
    fun toBundle(): Bundle = propertiesToBundle(properties)

    /**
     * Properties are compared by map content; after conversion, JSON numbers are all Doubles, so 1
     * and 1.0 in the source compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ActivityBadgeRnProps) return false
        if (pageName != other.pageName) return false
        if (bundleKey != other.bundleKey) return false
        if (properties != other.properties) return false
        return true
    }

    override fun hashCode(): Int {
        var result = pageName.hashCode()
        result = 31 * result + bundleKey.hashCode()
        result = 31 * result + properties.hashCode()
        return result
    }

    override fun toString(): String =
        "ActivityBadgeRnProps(pageName=$pageName, bundleKey=$bundleKey, properties=$properties)"

    companion object {
        /**
         * JSON values under these names are never copied into properties; pageName and bundleKey
         * are held as separate fields instead.
         */
        private val RESERVED_KEYS = setOf(
            "pageName",
            "bundleKey",
            "hideLoadingView",
            "page",
            "uuid",
            "concurrentRoot",
            "activityId",
            "authorId",
            "liveId",
            "roomId",
            "userid"
        )

        fun fromRnInfo(
            rnInfo: String?,
            hostProperties: Map<String, String?>,
            environmentKeys: Set<String>
        ): ActivityBadgeRnProps? {
            // A missing string gives null rather than an exception, so callers can treat it as
            // having no RN configuration.
            if (rnInfo == null) return null
            val json = try {
                // JSONTokener.nextClean returns the NUL character only at the end of input, so
                // text such as {"a":1} x is rejected as trailing content.
                val tokener = JSONTokener(rnInfo)
                val value = tokener.nextValue()
                // Only a single JSON object with nothing after it is accepted
                if (value !is JSONObject || tokener.nextClean() != '\u0000') {
                    throw IllegalArgumentException("invalid_json_object")
                }
                value
            } catch (exception: JSONException) {
                throw IllegalArgumentException("invalid_json_object")
            }
            val pageName = json.opt("pageName")
            val bundleKey = json.opt("bundleKey")
            // A non-string value such as 5, or a whitespace-only string, is rejected.
            if (pageName !is String || pageName.isBlank()) {
                throw IllegalArgumentException("invalid_page_name")
            }
            if (bundleKey !is String || bundleKey.isBlank()) {
                throw IllegalArgumentException("invalid_bundle_key")
            }

            // bgImage and bgImageAction are seeded as null so they always appear in the map, and
            // later in the Bundle, even when the JSON omits them; a JSON value for either replaces
            // the null but keeps its first position.
            val properties = linkedMapOf<String, Any?>(
                "bgImage" to null,
                "bgImageAction" to null
            )
            json.keys().forEach { key ->
                if (key !in RESERVED_KEYS && key !in environmentKeys) {
                    // toJsonValue can throw IllegalArgumentException for a non-finite number,
                    // which aborts the whole parse.
                    properties[key] = toJsonValue(json.opt(key))
                }
            }
            // Host values go in last, so on any shared key they replace what came from the JSON.
            properties.putAll(hostProperties)
            // toMap gives a read-only copy, so the instance does not share the mutable builder
            // map.
            return ActivityBadgeRnProps(pageName, bundleKey, properties.toMap())
        }
    }
}
