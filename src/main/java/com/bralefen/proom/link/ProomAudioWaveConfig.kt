/*
 * Holds the cloud switch stored under the preference key, parses each new value into an
 * AudioWaveCloudRule and answers per-user decisions from it. A value that fails to parse is logged
 * by exception type and replaced with a default rule, whose decisions are never enabled. All three
 * methods are synchronized, so rule and rawValue change together.
 */
package com.bralefen.proom.link

import com.engine.logfile.logMessage
import com.bralefen.config.BaseControlConfig
import com.bralefen.user.UserUtilsLite

object ProomAudioWaveConfig : BaseControlConfig() {
    private var rawValue: String? = null
    private var rule = AudioWaveCloudRule()

    override fun getPreferenceKey(): String = "using_voice_room_audio_wave"

    @Synchronized
    override fun onConfigChanged(value: String) {
        rule = try {
            AudioWaveCloudRule.parse(value)
        } catch (e: Exception) {
            logMessage("SeatAudioWave", "event=config_invalid type=${e.javaClass.simpleName}")
            AudioWaveCloudRule()
        }
        rawValue = value
    }

    @Synchronized
    fun updateIfChanged(value: String) {
        // The value is reapplied when nothing has loaded yet or when the string differs from the
        // last one stored by onConfigChanged; an identical value arriving after loading is
        // skipped.
        if (!getLoaded().get() || rawValue != value) {
            applyValue(value, isLocal = false)
        }
    }

    @Synchronized
    fun currentDecision(): AudioWaveDecision {
        ensureLoaded()
        return rule.decide(UserUtilsLite.isLogin(), UserUtilsLite.getUserId().orEmpty())
    }
}
