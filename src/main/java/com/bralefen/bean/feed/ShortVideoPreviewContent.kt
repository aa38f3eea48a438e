/*
 * Turns an org.json value into a portrait short video preview, or null when the value is absent or
 * fails any check. Decoding runs in stages: first the outer payload, then the video object, then
 * its author and feed objects. Small helpers check each stage for presence, JSON type and range,
 * and throw a private exception carrying a reason code. Once the raw elements pass, the video
 * object is parsed again through BaseFeed.fromJSON and the resulting VideoFeed's fields are
 * checked once more. Any failure is logged as a warning with its reason and becomes null.
 */
package com.bralefen.bean.feed

import android.os.Parcelable

import androidx.annotation.Keep

import com.engine.utils.JSONUtils
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.bralefen.utils.LivingLog

import kotlinx.parcelize.Parcelize

import org.json.JSONObject

@Parcelize
@Keep
data class ShortVideoPreviewContent(val video: VideoFeed) : Parcelable {

    companion object {
        private const val TAG = "ShortVideoPreview"

        @JvmStatic
        fun fromJson(value: Any?): ShortVideoPreviewContent? {
            // A missing or JSON-null value returns null quietly, without the warning that other
            // failures log.
            if (value === null || value === JSONObject.NULL) return null
            // Anything other than a JSONObject, such as a string or array, fails with reason
            // content_type.
            val json = value as? JSONObject ?: return parseFailure("content_type")
            return try {
                // The object is turned back into text so the Gson-based decoder can read it; a
                // null decode result counts as content_decode.
                val payload = JSONUtils.fromJson(
                    ShortVideoPreviewPayload::class.java,
                    json.toString()
                ) ?: invalid("content_decode")
                validateAndMap(payload)
            } catch (e: InvalidContent) {
                // Failed checks report their own reason code here; this catch must stay ahead of
                // the generic one, because InvalidContent is itself an Exception.
                parseFailure(e.reason)
            } catch (e: Exception) {
                // Any other exception from decoding or parsing is reported as unexpected rather
                // than propagated.
                parseFailure("unexpected")
            }
        }

        /**
         * Validates the raw video element first, then maps it to a VideoFeed and checks the mapped
         * fields, because the mapped model is what the caller receives; it returns only when both
         * passes succeed.
         */
        private fun validateAndMap(payload: ShortVideoPreviewPayload): ShortVideoPreviewContent {
            val element = requiredObject(payload.video, "video_type")
            val video = try {
                JSONUtils.fromJsonElement(ShortVideoPayload::class.java, element)
                    ?: invalid("video_decode")
            } catch (e: InvalidContent) {
                // Reasons already raised inside the decode are rethrown unchanged, so the generic
                // catch below does not overwrite them with video_decode.
                throw e
            } catch (e: Exception) {
                invalid("video_decode")
            }
            // Raw checks run before the VideoFeed parse, so a malformed element is reported with
            // its specific reason rather than as video_parse.
            validate(video)

            // The Gson element is turned back into text to build the org.json object that
            // BaseFeed.fromJSON takes; a result that is not a VideoFeed fails as video_parse.
            val parsed = BaseFeed.fromJSON(JSONObject(element.toString()))
                as? VideoFeed ?: invalid("video_parse")
            // Repeats the raw checks on the parsed values, including portrait orientation; for
            // example, width 720 and height 1280 pass, while 720 by 720 fails with
            // video_parse_fields.
            if (
                parsed.author == null ||
                parsed.relateid.isNullOrBlank() ||
                parsed.image.isNullOrBlank() ||
                parsed.mp4.isNullOrBlank() ||
                parsed.duration <= 0L ||
                parsed.width <= 0 ||
                parsed.height <= parsed.width
            ) {
                invalid("video_parse_fields")
            }
            return ShortVideoPreviewContent(parsed)
        }

        /**
         * Throws at the first failing rule, so only one reason is reported per value.
         */
        private fun validate(payload: ShortVideoPayload) {
            // The type must be a whole number equal to exactly 4; any other value, such as 3,
            // fails as video_feed_type.
            if (requiredInt(payload.type, "video_type") != 4) invalid("video_feed_type")
            requirePositiveIdentifier(payload.relateId, "video_relateid")

            val author = try {
                JSONUtils.fromJsonElement(
                    ShortVideoAuthorPayload::class.java,
                    requiredObject(payload.author, "author_type")
                ) ?: invalid("author_decode")
            } catch (e: InvalidContent) {
                throw e
            } catch (e: Exception) {
                invalid("author_decode")
            }
            requirePositiveIdentifier(author.uid, "author_uid")
            requirePositiveIdentifier(author.living, "author_living")

            val feed = try {
                JSONUtils.fromJsonElement(
                    ShortVideoFeedPayload::class.java,
                    requiredObject(payload.feed, "feed_type")
                ) ?: invalid("feed_decode")
            } catch (e: InvalidContent) {
                throw e
            } catch (e: Exception) {
                invalid("feed_decode")
            }
            requirePositiveIdentifier(feed.feedId, "feedid")
            requirePositiveIdentifier(feed.relateId, "feed_relateid")
            requiredNonBlankString(feed.image, "image")
            requiredNonBlankString(feed.mp4, "mp4")
            // Duration is only range-checked here; width and height are kept for the orientation
            // test below.
            requirePositiveInt(feed.duration, "duration")
            val width = requiredPositiveInt(feed.width, "width")
            val height = requiredPositiveInt(feed.height, "height")
            // Only portrait videos are accepted
            if (height <= width) invalid("video_orientation")
        }

        /**
         * Because invalid returns Nothing, element is smart-cast to non-null after this check, so
         * asJsonObject never sees null.
         */
        private fun requiredObject(element: JsonElement?, reason: String): JsonObject {
            if (element == null || !element.isJsonObject) invalid(reason)
            return element.asJsonObject
        }

        private fun requiredNonBlankString(element: JsonElement?, reason: String) {
            if (requiredString(element, reason).isBlank()) invalid("${reason}_blank")
        }

        /**
         * Only JSON strings pass; a number such as 5 fails with the _type suffix instead of being
         * converted.
         */
        private fun requiredString(element: JsonElement?, reason: String): String {
            if (element == null) invalid("${reason}_missing")
            if (!element.isJsonPrimitive || !element.asJsonPrimitive.isString) invalid("${reason}_type")
            return element.asString
        }

        // Accepts a positive integral number or a digit-only string holding a positive value
        private fun requirePositiveIdentifier(element: JsonElement?, reason: String) {
            // Examples: 42 and "0042" pass, while 0, 1.5, -3, "-3" and "" fail with the _invalid
            // suffix.
            if (element == null) invalid("${reason}_missing")
            if (!element.isJsonPrimitive) invalid("${reason}_invalid")
            val primitive = element.asJsonPrimitive
            val valid = when {
                primitive.isNumber -> try {
                    // longValueExact throws on fractions and on values beyond Long range, and both
                    // cases map to false.
                    primitive.asBigDecimal.longValueExact() > 0L
                } catch (e: ArithmeticException) {
                    false
                } catch (e: NumberFormatException) {
                    false
                }
                primitive.isString -> {
                    val value = primitive.asString
                    value.isNotEmpty() && value.all { it.isDigit() } &&
                        value.toBigDecimalOrNull()?.let { it.toLong() > 0L } == true
                }
                else -> false
            }
            if (!valid) invalid("${reason}_invalid")
        }

        /**
         * The _range suffix covers zero and negatives, so a width of 0 fails as width_range.
         */
        private fun requiredPositiveInt(element: JsonElement?, reason: String): Int {
            val value = requiredInt(element, reason)
            if (value <= 0) invalid("${reason}_range")
            return value
        }

        private fun requirePositiveInt(element: JsonElement?, reason: String) {
            requiredPositiveInt(element, reason)
        }

        /**
         * Accepts JSON numbers that have no fractional part and fit in an Int: 3 and 3.0 give 3,
         * while 3.5, 3000000000 or a string like "3" fail with the _type suffix.
         */
        private fun requiredInt(element: JsonElement?, reason: String): Int {
            if (element == null) invalid("${reason}_missing")
            if (!element.isJsonPrimitive || !element.asJsonPrimitive.isNumber) invalid("${reason}_type")
            return try {
                element.asJsonPrimitive.asBigDecimal.intValueExact()
            } catch (e: ArithmeticException) {
                invalid("${reason}_type")
            } catch (e: NumberFormatException) {
                invalid("${reason}_type")
            }
        }

        private inline fun <reified T> decode(json: JsonObject, reason: String): T {
            return try {
                JSONUtils.fromJsonElement(T::class.java, json) ?: invalid(reason)
            } catch (e: Exception) {
                invalid(reason)
            }
        }

        /**
         * Declared as returning Nothing so callers can use it after ?: and in if-branches, where
         * the compiler then treats the checked value as present.
         */
        private fun invalid(reason: String): Nothing {
            throw InvalidContent(reason)
        }

        /**
         * Logs the reason under the ShortVideoPreview tag, for example
         * parse_failed:video_orientation, and returns null so callers can return the result
         * directly.
         */
        private fun parseFailure(reason: String): ShortVideoPreviewContent? {
            LivingLog.w(TAG, "parse_failed:$reason")
            return null
        }
    }

    /**
     * Carries only a reason code; fromJson catches it, so it does not leave this class.
     */
    private class InvalidContent(val reason: String) : IllegalArgumentException()
}
