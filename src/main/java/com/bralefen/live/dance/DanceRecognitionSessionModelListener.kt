/*
 * Receives each published snapshot, including the initial one sent on registration.
 */
package com.bralefen.live.dance

interface DanceRecognitionSessionModelListener {
    fun onSnapshotChanged(snapshot: DanceRecognitionSessionModelSnapshot)
}
