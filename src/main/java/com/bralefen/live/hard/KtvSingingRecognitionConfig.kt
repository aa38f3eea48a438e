package com.bralefen.live.hard

/**
 * 分音人声识别参数，来源于云控 KtvCloudConfig。
 */
data class KtvSingingRecognitionConfig(
    val enable: Boolean = true,
    val speechReportThreshold: Double = 0.0,
    val singingReportThreshold: Double = 0.0,
    val musicReportThreshold: Double = 0.0,
    val silenceReportThreshold: Double = 0.0,
    val choirReportThreshold: Double = 0.0,
    val yodelingReportThreshold: Double = 0.0,
    val rappingReportThreshold: Double = 0.0,
    val hummingReportThreshold: Double = 0.0,
    val playMusicVolumeReportThreshold: Double = 0.0,
)
