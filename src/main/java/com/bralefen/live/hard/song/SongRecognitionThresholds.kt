/*
 * Holds one report threshold per recognition label. fromConfig copies them from the cloud config,
 * and thresholdFor looks them up by label.
 */
package com.bralefen.live.hard.song

import com.bralefen.live.hard.KtvSingingRecognitionConfig

internal data class SongRecognitionThresholds(
    val speech: Double,
    val singing: Double,
    val music: Double,
    val silence: Double,
    val choir: Double,
    val yodeling: Double,
    val rapping: Double,
    val humming: Double
) {
    /**
     * The when covers every SongRecognitionLabel with no else branch, so adding a label entry will
     * not compile until a matching threshold field and branch are added here.
     */
    fun thresholdFor(label: SongRecognitionLabel): Double {
        return when (label) {
            SongRecognitionLabel.SPEECH -> speech
            SongRecognitionLabel.SINGING -> singing
            SongRecognitionLabel.MUSIC -> music
            SongRecognitionLabel.SILENCE -> silence
            SongRecognitionLabel.CHOIR -> choir
            SongRecognitionLabel.YODELING -> yodeling
            SongRecognitionLabel.RAPPING -> rapping
            SongRecognitionLabel.HUMMING -> humming
        }
    }

    companion object {
        /**
         * Maps each config report-threshold field one to one onto its label. No clamping or
         * validation is applied, so out-of-range config values pass through unchanged.
         */
        fun fromConfig(config: KtvSingingRecognitionConfig): SongRecognitionThresholds {
            return SongRecognitionThresholds(
                speech = config.speechReportThreshold,
                singing = config.singingReportThreshold,
                music = config.musicReportThreshold,
                silence = config.silenceReportThreshold,
                choir = config.choirReportThreshold,
                yodeling = config.yodelingReportThreshold,
                rapping = config.rappingReportThreshold,
                humming = config.hummingReportThreshold
            )
        }
    }
}
