/*
 * Routes both dispatched and processed control records through one filter that accepts only the
 * using_voice_room_audio_wave key and passes its value to ProomAudioWaveConfig.
 */
package com.bralefen.cloudcontrol

import com.bralefen.cloudcontrol.info.ControlDBInfo
import com.bralefen.proom.link.ProomAudioWaveConfig

/**
 * Proom 音频波纹云控处理器，对应后端 setting key：using_voice_room_audio_wave。
 */
class ProomAudioWaveControlProcessor : ProcessOnlyProcessor() {

    override fun dispatchControlInfo(controlDBInfo: ControlDBInfo?) {
        applyAudioWaveConfig(controlDBInfo)
    }

    override fun processControlInfo(controlDBInfo: ControlDBInfo?) {
        applyAudioWaveConfig(controlDBInfo)
    }

    private fun applyAudioWaveConfig(info: ControlDBInfo?) {
        info ?: return
        if (info.key != "using_voice_room_audio_wave") {
            return
        }
        // A null value is sent on as an empty string rather than skipped.
        ProomAudioWaveConfig.updateIfChanged(info.value.orEmpty())
    }
}
