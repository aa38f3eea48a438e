/*
 * Provides one process-wide entry point for singing recognition, backed by a core built once with
 * the song manager sink, the cloud config flag, a status publisher and a file logger. Model
 * session start and stop go straight to SongManager. Snapshots, volume changes, start and stop
 * requests and PCM frames go to the core, which returns gate results. getMonitorSnapshot merges
 * the core's latest gate result into SongManager's monitor snapshot.
 */
package com.bralefen.live.hard.song

import com.engine.logfile.writeFileLog
import com.bralefen.live.hard.KtvCloudConfig

object KtvSingingRecognitionCoordinator {
    /**
     * The cloud flag is passed as a lambda, so the config is read whenever the core invokes it
     * rather than once here.
     */
    private val core =
        KtvSingingRecognitionCoordinatorCore(
            sink = SongManagerKtvRecognitionSink,
            cloudEnabledProvider = { KtvCloudConfig.isSingingRecognitionEnabled() },
            statusPublisher = KtvSingingRecognitionStatus::updateFromSnapshot,
            logger = { message -> logMessage(message) },
        )

    fun getRecognitionDelay(source: KtvRecognitionSource): Long = core.generationOf(source)

    fun startRecognition(source: KtvRecognitionSource) {
        SongManager.beginModelSession(source)
    }

    fun stopRecognition(
        source: KtvRecognitionSource,
        reason: String,
    ) {
        SongManager.endModelSession(source, reason)
    }

    fun getGateResult(): KtvRecognitionGateResult = core.gateResult

    internal fun getMonitorSnapshot(): SongRecognitionMonitorSnapshot {
        // The gate result is read once, so the snapshot and the eligibility flags below come from
        // the same result.
        val gate = core.gateResult
        val snapshot = gate.snapshot
        val song = SongManager.createMonitorSnapshot()
        // Gate fields override the song snapshot. An empty song or live id falls back to
        // SongManager's value, so "" with song id "s1" yields "s1". isRecognizing is true only
        // when the gate is eligible, the audio kit is ready and an input config is active.
        return song.copy(
            generation = snapshot.generation,
            source = snapshot.source,
            scene = snapshot.scene,
            ineligibleReason = gate.ineligibleReason,
            playbackConfirmed = snapshot.playbackConfirmed,
            trackConfirmed = snapshot.trackConfirmed,
            headsetConnected = snapshot.headsetConnected,
            songId = snapshot.songId.ifEmpty { song.songId },
            liveId = snapshot.liveId.ifEmpty { song.liveId },
            trackIndex = snapshot.trackIndex,
            playMusicVolume = snapshot.playMusicVolume,
            isPlaying = snapshot.isPlaying,
            cloudEnabled = snapshot.cloudEnabled,
            eligible = gate.eligible,
            isRecognizing =
                gate.eligible &&
                    song.audioKitReady &&
                    song.activeInputConfig != null,
        )
    }

    fun processPcmFrame(frame: KtvRecognitionPcmFrame): Int = core.processPcmFrame(frame)

    fun resetRecognition(
        source: KtvRecognitionSource,
        reason: String,
    ) {
        // The result of releaseSource is discarded, unlike requestStart and requestStop, which
        // return the gate result.
        core.releaseSource(source, reason)
    }

    /**
     * Starting a request maps to the core's resetSource.
     */
    fun requestStart(
        source: KtvRecognitionSource,
        reason: String,
    ): KtvRecognitionGateResult = core.resetSource(source, reason)

    /**
     * Stopping a request maps to the core's clearSource.
     */
    fun requestStop(
        source: KtvRecognitionSource,
        reason: String,
    ): KtvRecognitionGateResult = core.clearSource(source, reason)

    fun applySnapshot(
        snapshot: KtvRecognitionStateSnapshot,
        reason: String,
    ): KtvRecognitionGateResult = core.applySnapshot(snapshot, reason)

    fun updateVolume(
        source: KtvRecognitionSource,
        volume: Float,
        reason: String,
    ): KtvRecognitionGateResult = core.updateSourceVolume(source, volume, reason)

    private fun logMessage(message: String) {
        // Every core log line is written under the "KtvRecognitionCoordinator" tag.
        writeFileLog("KtvRecognitionCoordinator", message)
    }
}
