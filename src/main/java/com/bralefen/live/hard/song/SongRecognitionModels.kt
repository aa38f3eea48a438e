/*
 * Resolves the report version once, trying the monitor SDK first and then the host app version,
 * and logs which source won. Caught read failures become "class:message" text. The file also holds
 * two snapshot checks, one for the volume threshold and one for the accompaniment track.
 */
package com.bralefen.live.hard.song

import com.engine.logfile.logMessage
import com.bralefen.env.AppEnvLite
import com.monitor.quality.MQMonitor

/**
 * 当前上报版本号，优先取 SDK 版本，取不到时回退到宿主包版本。
 */
val reportVersion: String by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    // The value is computed on first access under a lock, and every later read gets the same
    // cached string.
    resolveReportVersion()
}

/**
 * 判断当前播放音量是否已超过云控阈值。
 */
internal fun SongRecognitionSessionSnapshot.exceedsThreshold(): Boolean {
    // The test is strict, so a volume of 80 against a threshold of 80 gives false.
    return playMusicVolume > cloudConfig.playMusicVolumeReportThreshold
}

private fun describeError(error: Throwable): String {
    return buildString {
        append(error.javaClass.simpleName)
        // With a null or empty message, only the class name is written.
        val message = error.message.orEmpty()
        if (message.isNotEmpty()) {
            append(':')
            append(message)
        }
    }
}

/**
 * 判断当前播放轨道是否就是音乐识别要重点关注的伴奏轨。
 */
internal fun SongRecognitionSessionSnapshot.matchesAccompanimentTrack(
    accompanimentTrackIndex: Int
): Boolean {
    // All four conditions must hold, so a disabled config, stopped playback or empty songId gives
    // false whatever the track index.
    return cloudConfig.enable &&
        isPlaying &&
        songId.isNotEmpty() &&
        trackIndex == accompanimentTrackIndex
}

/**
 * 读取上报版本的具体实现，优先使用 SDK，失败后再回退到宿主版本。
 */
private fun resolveReportVersion(): String {
    val sdkResult = readSdkVersion()
    // A version that is blank after trimming counts as missing and falls through to the app
    // version.
    if (sdkResult.version.isNotEmpty()) {
        logReportVersion(source = "sdk", version = sdkResult.version)
        return sdkResult.version
    }

    val appResult = readAppVersion()
    // The source is logged as "empty" when neither source gave a version, and both errors are
    // logged.
    logReportVersion(
        source = if (appResult.version.isNotEmpty()) "appFallback" else "empty",
        version = appResult.version,
        sdkError = sdkResult.error,
        appError = appResult.error
    )
    return appResult.version
}

/**
 * 仅记录初始化时解析到的最终版本。
 */
private fun logReportVersion(
    source: String,
    version: String,
    sdkError: String = "",
    appError: String = ""
) {
    logMessage(
        "SongManager",
        buildString {
            append("action=initReportVersion,")
            append("source=").append(source).append(',')
            append("version=").append(version)
            if (sdkError.isNotEmpty()) {
                append(',')
                append("sdkError=").append(sdkError)
            }
            if (appError.isNotEmpty()) {
                append(',')
                append("appError=").append(appError)
            }
        }
    )
}

private fun readAppVersion(): ReportVersionReadResult {
    return try {
        ReportVersionReadResult(version = AppEnvLite.getVersionName().orEmpty().trim())
    } catch (e: Exception) {
        ReportVersionReadResult(error = describeError(e))
    }
}

/**
 * 读取 SDK 版本号，native 库不可用时记录错误。
 */
private fun readSdkVersion(): ReportVersionReadResult {
    return try {
        ReportVersionReadResult(version = MQMonitor.getVersion().orEmpty().trim())
    } catch (error: UnsatisfiedLinkError) {
        ReportVersionReadResult(error = describeError(error))
    } catch (error: Exception) {
        ReportVersionReadResult(error = describeError(error))
    }
}
