/*
 * Helpers for the controller: copying detector results field by field into snapshots, and matching
 * channel names.
 */
package com.bralefen.live.dance

import com.bralefen.video_render.detector.DanceDetector

fun DanceDetector.Result.toResultSnapshot(): DanceRecognitionResultSnapshot {
    return DanceRecognitionResultSnapshot(
        probDance = probDance,
        probSitUpper = probSitUpper,
        probSitMore = probSitMore,
        probStand = probStand,
        finalResult = finalResult,
        detectType = detectType,
        modelVersion = modelVersion
    )
}

/**
 * Both names are trimmed. An empty expected name never matches, and an empty current name always
 * does. So expected "跳舞" matches null or "跳舞" but no other name.
 */
fun matchesChannel(expectedChannelName: String?, currentChannelName: String?): Boolean {
    val expected = expectedChannelName?.trim().orEmpty()
    if (expected.isEmpty()) {
        return false
    }
    val current = currentChannelName?.trim().orEmpty()
    return current.isEmpty() || current == expected
}
