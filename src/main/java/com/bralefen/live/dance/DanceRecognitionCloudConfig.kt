/*
 * Holds the cloud-delivered dance recognition settings and decides, for each launch, whether
 * detection should run. onConfigChanged parses the pushed JSON into a DanceRecognitionConfig that
 * replaces the volatile config field as a whole, and a parse failure falls back to the defaults.
 * resolveLaunchArgs runs ordered eligibility checks against that snapshot and returns the first
 * failing reason, or "enabled", together with the detection parameters.
 */
package com.bralefen.live.dance

import android.os.Build
import com.engine.logfile.LogManagerLite
import com.bralefen.config.BaseControlConfig
import com.bralefen.user.UserUtilsLite
import com.bralefen.video_render.detector.DanceDetectionParams
import org.json.JSONArray
import org.json.JSONObject
import java.math.BigDecimal

object DanceRecognitionCloudConfig : BaseControlConfig() {

    private const val TAG = "DanceRecognitionCloudConfig"

    /**
     * Starts from the defaults so launches can be resolved before any cloud value arrives. It is
     * volatile so a swap on one thread is seen by readers on others.
     */
    @Volatile
    private var config: DanceRecognitionConfig = buildConfig()

    override fun getPreferenceKey(): String = "live_config_dance_recognition"

    override fun onConfigChanged(value: String) {
        config = parseConfig(value)
        LogManagerLite.getLivePusherLog().log(TAG, "parseControl config=$config")
    }

    fun getLaunchArgs(channelName: String?): DanceRecognitionLaunchArgs {
        return resolveLaunchArgs(
            channelName = channelName,
            uid = UserUtilsLite.getUid(),
            sdkInt = Build.VERSION.SDK_INT
        )
    }

    /**
     * Takes uid and SDK level as arguments, so the checks can run on supplied values;
     * getLaunchArgs passes the real ones.
     */
    fun resolveLaunchArgs(
        channelName: String?,
        uid: String?,
        sdkInt: Int
    ): DanceRecognitionLaunchArgs {
        ensureLoaded()
        return buildLaunchArgs(config, channelName, uid, sdkInt)
    }

    /**
     * An empty set is replaced with the default channel, so the channel set is never empty.
     */
    private fun buildConfig(channels: Set<String> = setOf("跳舞")): DanceRecognitionConfig {
        return DanceRecognitionConfig(
            enable = true,
            channels = channels.ifEmpty { setOf("跳舞") }
        )
    }

    private fun buildLaunchArgs(
        config: DanceRecognitionConfig,
        channelName: String?,
        uid: String?,
        sdkInt: Int
    ): DanceRecognitionLaunchArgs {
        // A null or blank name becomes empty and is rejected below. Surrounding spaces are trimmed
        // before the set lookup.
        val finalChannel = channelName?.trim().orEmpty()
        // The checks run in order and the first failure names the reason. The blacklist is tested
        // before the whitelist, so uid "1056" with blacklist {"56"} and whitelist {"6"} gives
        // uidBlackList. An empty whitelist lets every remaining uid through.
        val reason = when {
            !config.enable -> "cloudDisabled"
            finalChannel.isEmpty() -> "emptyChannel"
            !config.channels.contains(finalChannel) -> "channelMismatch"
            sdkInt < config.minAndroidSdk -> "sdkTooLow"
            uid.isNullOrEmpty() -> "emptyUid"
            matchesSuffix(uid, config.uidSuffixBlackList) -> "uidBlackList"
            config.uidSuffixWhiteList.isNotEmpty() &&
                !matchesSuffix(uid, config.uidSuffixWhiteList) -> "uidNotWhiteList"

            else -> "enabled"
        }
        return DanceRecognitionLaunchArgs(
            enable = reason == "enabled",
            channelName = finalChannel,
            reason = reason,
            detectionParams = config.detectionParams
        )
    }

    /**
     * Empty entries are skipped, because endsWith("") is true and would match every uid.
     */
    private fun matchesSuffix(uid: String, suffixes: Set<String>): Boolean {
        if (suffixes.isEmpty()) {
            return false
        }
        return suffixes.any { it.isNotEmpty() && uid.endsWith(it) }
    }

    /**
     * Accepts only whole numbers inside Int range. For example, 3.5 fails the exact conversion,
     * and 1e10 converts to 10000000000, which is outside Int, so both return the default. Strings
     * and missing keys also return the default.
     */
    private fun readInt(json: JSONObject, key: String, defaultValue: Int): Int {
        val number = json.opt(key) as? Number ?: return defaultValue
        val value = number.toLongOrNull() ?: return defaultValue
        return if (value in Int.MIN_VALUE.toLong()..Int.MAX_VALUE.toLong()) {
            value.toInt()
        } else {
            defaultValue
        }
    }

    private fun readLong(json: JSONObject, key: String, defaultValue: Long): Long {
        val number = json.opt(key) as? Number ?: return defaultValue
        return number.toLongOrNull() ?: defaultValue
    }

    /**
     * Any Number is converted with no range or fraction check.
     */
    private fun readFloat(json: JSONObject, key: String, defaultValue: Float): Float {
        val number = json.opt(key) as? Number ?: return defaultValue
        return number.toFloat()
    }

    /**
     * Converts through the decimal string, so a fractional value throws ArithmeticException and
     * NaN or infinity throws NumberFormatException; both become null.
     */
    private fun Number.toLongOrNull(): Long? {
        return try {
            BigDecimal(toString()).longValueExact()
        } catch (_: ArithmeticException) {
            null
        } catch (_: NumberFormatException) {
            null
        }
    }

    /**
     * Settings sit under the dance_recognition key, and a missing object or malformed JSON yields
     * the default config. An absent or empty channels array falls back to the default channel, and
     * a negative min_android_sdk is clamped to 0.
     */
    private fun parseConfig(value: String): DanceRecognitionConfig {
        return try {
            val root = JSONObject(value)
            val json = root.optJSONObject("dance_recognition") ?: return buildConfig()
            val channels = parseStringSet(json.optJSONArray("channels"))
                .ifEmpty { setOf("跳舞") }
            DanceRecognitionConfig(
                enable = json.optBoolean("enable", true),
                minAndroidSdk = json.optInt("min_android_sdk", 0).coerceAtLeast(0),
                uidSuffixWhiteList = parseStringSet(json.optJSONArray("uid_suffix_white_list")),
                uidSuffixBlackList = parseStringSet(json.optJSONArray("uid_suffix_black_list")),
                channels = channels,
                detectionParams = parseDetectionParams(json)
            )
        } catch (e: Exception) {
            LogManagerLite.getLivePusherLog().log(TAG, "parseConfig error:${e.javaClass.simpleName}")
            buildConfig()
        }
    }

    private fun parseDetectionParams(json: JSONObject): DanceDetectionParams {
        return DanceDetectionParams(
            danceWindowCount = readInt(json, "dance_window_count", 12),
            danceHitCount = readInt(json, "dance_hit_count", 10),
            danceThreshold = readFloat(json, "dance_threshold", 0.7f),
            danceExitConfirmMs = readLong(json, "dance_exit_confirm_ms", 4000L)
        )
    }

    private fun parseStringSet(array: JSONArray?): Set<String> {
        if (array == null) {
            return emptySet()
        }
        return buildSet(array.length()) {
            for (index in 0 until array.length()) {
                array.optString(index)?.trim()?.takeIf { it.isNotEmpty() }?.let(::add)
            }
        }
    }
}
