/*
 * The monitor choices returned by SingingRecognitionMonitorDisplayPolicy.
 */
package com.bralefen.live.multimodal

enum class SingingRecognitionMonitorMode {
    NONE,
    LEGACY,
    MULTIMODAL
}
