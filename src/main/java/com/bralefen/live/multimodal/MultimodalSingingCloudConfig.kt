/*
 * Holds the cloud-delivered control for multimodal singing recognition and decides, per live
 * channel and user, whether the feature is selected at launch. onConfigChanged parses the raw JSON
 * into an immutable MultimodalSingingConfig held in a volatile field, and resolveLaunchArgs reads
 * that field to run the eligibility checks. Selection is forwarded to MediaModelManager as
 * interest in the MULTIMODAL_SINGING model, and a disabled config withdraws that interest as soon
 * as it arrives. Any malformed field makes the whole config fall back to the disabled defaults.
 */
package com.bralefen.live.multimodal

import android.os.Build
import com.engine.logfile.LogManagerLite
import com.bralefen.config.BaseControlConfig
import com.bralefen.dynamicloader.MediaModelManager
import com.bralefen.dynamicloader.SupportedMediaModel
import com.bralefen.live.multimodal.MultimodalSingingConfig.Companion.DEFAULT_MIN_ANDROID_SDK
import com.bralefen.user.UserUtilsLite
import org.json.JSONArray
import org.json.JSONObject

object MultimodalSingingCloudConfig : BaseControlConfig() {
    private const val TAG = "MultimodalSingingCloudConfig"

    /**
     * Replaced as a whole on each change and never mutated, so every reader sees one consistent
     * config.
     */
    @Volatile
    private var config: MultimodalSingingConfig = MultimodalSingingConfig()

    override fun getPreferenceKey(): String {
        return "live_config_multimodal_singing_recognition"
    }

    override fun onConfigChanged(value: String) {
        config = parseConfig(value)
        // Only disabling touches model interest here; an enabled config leaves that to isSelected
        // at launch.
        if (!config.enable) {
            updateMediaModelInterest(enabled = false, reason = "cloudDisabled")
        }
        LogManagerLite.getInstance()
            .log(TAG, "parseControl ${describeConfig(config)}")
    }

    fun resolveLaunchArgs(
        channelName: String?,
        newAudioCaptureAvailable: Boolean
    ): MultimodalSingingLaunchArgs {
        ensureLoaded()
        return buildLaunchArgs(
            config = config,
            channelName = channelName,
            uid = UserUtilsLite.getUserId(),
            sdkInt = Build.VERSION.SDK_INT,
            newAudioCaptureAvailable = newAudioCaptureAvailable
        )
    }

    // Passes the launch selection on to the media model manager as sync interest.
    @JvmStatic
    fun isSelected(args: MultimodalSingingLaunchArgs): Boolean {
        return updateMediaModelInterest(args.selected, "launch:${args.reason}")
    }

    /**
     * Returns the manager's result, or false after logging if the call throws anything.
     */
    private fun updateMediaModelInterest(enabled: Boolean, reason: String): Boolean {
        return try {
            MediaModelManager.getInstance().setInterest(SupportedMediaModel.MULTIMODAL_SINGING, enabled)
        } catch (t: Throwable) {
            LogManagerLite.getInstance().log(
                TAG,
                "updateSyncInterest enabled=$enabled,reason=$reason,error=${t.javaClass.simpleName}"
            )
            false
        }
    }

    private fun buildLaunchArgs(
        config: MultimodalSingingConfig,
        channelName: String?,
        uid: String?,
        sdkInt: Int,
        newAudioCaptureAvailable: Boolean
    ): MultimodalSingingLaunchArgs {
        val normalizedChannelName = channelName.orEmpty().trim()
        val normalizedUid = uid.orEmpty().trim()
        // Checks run in this order and the first failure names the reason. A blacklisted uid on an
        // unlisted channel therefore reports channelMismatch. The blacklist wins over the
        // whitelist, and an empty whitelist admits every uid. Example: channels {"ktv"}, channel "
        // ktv ", sdk 30, uid "10023", blacklist {"3"} gives uidBlackList.
        val targetMatchedReason = when {
            !config.enable -> "cloudDisabled"
            config.channels.isEmpty() -> "emptyChannels"
            normalizedChannelName.isEmpty() -> "emptyChannel"
            normalizedChannelName !in config.channels -> "channelMismatch"
            sdkInt < config.minAndroidSdk -> "sdkTooLow"
            normalizedUid.isEmpty() -> "emptyUid"
            matchesSuffix(normalizedUid, config.uidSuffixBlackList) -> "uidBlackList"
            config.uidSuffixWhiteList.isNotEmpty() && !matchesSuffix(
                normalizedUid,
                config.uidSuffixWhiteList
            ) -> "uidNotWhiteList"
            else -> "targetMatched"
        }
        val targetMatched = targetMatchedReason == "targetMatched"
        if (!targetMatched) {
            return MultimodalSingingLaunchArgs(false, false, targetMatchedReason, normalizedChannelName)
        }
        // A matched target is selected only when the new audio capture is available; otherwise
        // targetMatched stays true with selected false.
        val reason = if (newAudioCaptureAvailable) {
            "selected"
        } else {
            "newAudioCaptureUnavailable"
        }
        return MultimodalSingingLaunchArgs(newAudioCaptureAvailable, targetMatched, reason, normalizedChannelName)
    }

    private fun matchesSuffix(uid: String, suffixes: Set<String>): Boolean {
        // Empty suffixes are skipped, because every string ends with the empty string and would
        // match any uid.
        return suffixes.any { suffix ->
            suffix.isNotEmpty() && uid.endsWith(suffix)
        }
    }

    private fun parseConfig(value: String): MultimodalSingingConfig {
        return try {
            val root = JSONObject(value)
            val cfg = root.optJSONObject("multimodal_singing_recognition")
                ?: return MultimodalSingingConfig()
            // Absent or null keys take defaults, but a present value of the wrong type returns
            // null and discards the whole config in favour of the disabled default.
            val enable = cfg.optBooleanOrNull("enable", false) ?: return MultimodalSingingConfig()
            // Valid values are raised to at least 24, so 21 becomes 24 while 28 stays 28.
            val minAndroidSdk = (
                cfg.optIntOrNull("min_android_sdk", DEFAULT_MIN_ANDROID_SDK) ?: return MultimodalSingingConfig()
                ).coerceAtLeast(DEFAULT_MIN_ANDROID_SDK)
            val whiteList = cfg.optStringSet("uid_suffix_white_list") ?: return MultimodalSingingConfig()
            val blackList = cfg.optStringSet("uid_suffix_black_list") ?: return MultimodalSingingConfig()
            val channels = cfg.optStringSet("channels") ?: return MultimodalSingingConfig()
            MultimodalSingingConfig(
                enable = enable,
                minAndroidSdk = minAndroidSdk,
                uidSuffixWhiteList = whiteList,
                uidSuffixBlackList = blackList,
                channels = channels
            )
        } catch (e: Exception) {
            LogManagerLite.getInstance()
                .log(TAG, "parseConfig error=${e.javaClass.simpleName}")
            MultimodalSingingConfig()
        }
    }

    private fun JSONObject.optBooleanOrNull(key: String, defaultValue: Boolean): Boolean? {
        if (!has(key) || isNull(key)) {
            return defaultValue
        }
        return opt(key) as? Boolean
    }

    /**
     * Accepts any JSON number with an integral value that fits an Int, so 26.0 gives 26, while
     * 26.5, NaN or a quoted "26" gives null.
     */
    private fun JSONObject.optIntOrNull(key: String, defaultValue: Int): Int? {
        if (!has(key) || isNull(key)) {
            return defaultValue
        }
        val number = opt(key) as? Number ?: return null
        val value = number.toDouble()
        if (value.isInfinite() || value.isNaN()) {
            return null
        }
        if (value % 1.0 != 0.0) {
            return null
        }
        if (value < Int.MIN_VALUE || value > Int.MAX_VALUE) {
            return null
        }
        return value.toInt()
    }

    /**
     * A missing or null key means an empty set; a non-array value or any non-string element gives
     * null. Entries are trimmed, blanks dropped and duplicates merged in first-seen order, so
     * ["a", " a ", ""] becomes {"a"}.
     */
    private fun JSONObject.optStringSet(key: String): Set<String>? {
        if (!has(key) || isNull(key)) {
            return emptySet()
        }
        val array = opt(key) as? JSONArray ?: return null
        val result = LinkedHashSet<String>()
        for (index in 0 until array.length()) {
            val value = array.opt(index) as? String ?: return null
            value.trim().takeIf { it.isNotEmpty() }?.let(result::add)
        }
        return result
    }

    /**
     * Logs only the sizes of the uid lists but prints the channels in full.
     */
    fun describeConfig(config: MultimodalSingingConfig): String {
        return "enable=${config.enable}" +
            ",minAndroidSdk=${config.minAndroidSdk}" +
            ",whiteListSize=${config.uidSuffixWhiteList.size}" +
            ",blackListSize=${config.uidSuffixBlackList.size}" +
            ",channels=${config.channels}"
    }
}
