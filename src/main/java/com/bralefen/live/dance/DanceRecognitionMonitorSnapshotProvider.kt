/*
 * Supplies a monitor snapshot on request; implementations may return null.
 */
package com.bralefen.live.dance

interface DanceRecognitionMonitorSnapshotProvider {
    fun getSnapshot(): DanceRecognitionMonitorSnapshot?
}
