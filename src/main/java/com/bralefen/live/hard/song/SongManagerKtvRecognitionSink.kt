/*
 * Connects the KtvRecognitionSink calls to the SongManager singleton, passing every reason through
 * unchanged. feedFrame returns whatever pushPcmFrame returns.
 */
package com.bralefen.live.hard.song

object SongManagerKtvRecognitionSink : KtvRecognitionSink {
    override fun reset(reason: String) {
        SongManager.refreshSession(reason)
    }

    override fun feedFrame(frame: KtvRecognitionPcmFrame): Int {
        return SongManager.pushPcmFrame(frame)
    }

    override fun updateState(snapshot: KtvRecognitionStateSnapshot, reason: String) {
        SongManager.onKtvStateSnapshot(snapshot, reason)
    }

    override fun setVolume(volume: Float, reason: String) {
        SongManager.onPlayMusicVolume(volume, reason)
    }

    override fun release(reason: String) {
        SongManager.release(reason)
    }
}
