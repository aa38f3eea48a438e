/*
 * Serves the select feed audio switch and its two auto durations, each computed lazily once per
 * process from a JSON config in preferences. The switch lives in a MutableStateFlow whose first
 * value prefers the user's stored toggle over the config. toggleAudioSwitch and resetAudioSwitch
 * write the preference and the flow together.
 */
package com.bralefen.detail.watch.simple

import com.engine.logfile.logMessage
import com.engine.utils.JSONUtils
import com.bralefen.manager.PreferenceManagerLite
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

object SelectFeedAudioSwitchHolder {

    private const val TAG = "SelectFeedAudio"

    private const val KEY_AUDIO_SWITCH = "select_feed_audio_switch"
    private const val KEY_USER_AUDIO_SET = "select_feed_audio_set "

    private val configLazy = lazy {
        loadConfig()
    }

    private fun loadConfig(): SelectFeedAudioSwitch {
        val config = PreferenceManagerLite.getStringPrefWithDefault(KEY_AUDIO_SWITCH, "")
        logMessage(TAG, "resume config:$config")
        var feedAudioSwitch: SelectFeedAudioSwitch? =
            JSONUtils.fromJson(SelectFeedAudioSwitch::class.java, config)

        // If parsing yields null, the default is used: on, style 5, enter 3.
        if (feedAudioSwitch == null) {
            feedAudioSwitch = SelectFeedAudioSwitch.getDefaultConfig()
        }
        return feedAudioSwitch

    }

    private fun getConfig() = configLazy.value

    private val styleDurationLazy = lazy {
        computeStyleDuration()
    }

    /**
     * This falls back to 5 when autoStyleDuration is null; being cached, it ignores later config
     * changes in preferences.
     */
    private fun computeStyleDuration(): Int {
        val autoStyleDuration = getConfig().autoStyleDuration
        return autoStyleDuration ?: 5
    }

    private val enterDurationLazy = lazy {
        computeEnterDuration()
    }

    private fun computeEnterDuration(): Int {
        val enterDuration = getConfig().autoEnterDuration
        return enterDuration ?: 3
    }

    /**
     * style,enter自动听指
     */
    fun getEnterDuration() = enterDurationLazy.value

    fun getStyleDuration() = styleDurationLazy.value

    private val audioFlowLazy = lazy { createAudioFlow() }

    private fun createAudioFlow(): MutableStateFlow<Boolean> {
        /**
         * 最优先读取用户最后一次的操作
         */
        val lastSet = PreferenceManagerLite.getIntPref(KEY_USER_AUDIO_SET, -1)
        // A stored 1 or 0 wins. The -1 default for a missing key, or any other value, defers to
        // the config; e.g. no toggle and isOn 1 start the flow at true.
        val audioOn = when (lastSet) {
            0 -> false
            1 -> true
            else -> getConfig().audioOn
        }
        return MutableStateFlow(audioOn)
    }

    fun getAudioSwitchFlow() = audioFlowLazy.value

    fun toggleAudioSwitch() {
        val old = getAudioSwitchFlow().value
        val nw = !old

        // This is saved first, so the choice outlives the process and wins in createAudioFlow next
        // time.
        PreferenceManagerLite.putIntPref(KEY_USER_AUDIO_SET, if (nw) 1 else 0)
        val audioSwitchFlow = getAudioSwitchFlow()
        audioSwitchFlow.update {
            nw
        }

    }

    /**
     * Forgets the user's last toggle, so the switch is back at the config's value.
     */
    fun resetAudioSwitch() {
        PreferenceManagerLite.removePref(KEY_USER_AUDIO_SET)
        getAudioSwitchFlow().value = getConfig().audioOn
    }


}
