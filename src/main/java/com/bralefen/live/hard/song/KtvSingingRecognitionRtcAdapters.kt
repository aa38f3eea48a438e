/*
 * Holds one process-wide adapter for the voice-room source and one for the link-mic source, and
 * routes attach, release and headset calls to them. Voice-room attach is skipped while the cloud
 * switch is off; otherwise the coordinator is started for that source before the adapter attaches.
 * Link-mic attach checks isLinkMicEnabled and, when it is false, stops and releases instead.
 */
package com.bralefen.live.hard.song

import com.bralefen.live.hard.KtvCloudConfig
import com.bralefen.rtc.IRtcEngine

object KtvSingingRecognitionRtcAdapters {
    private val voiceRoomAdapter = KtvSingingRecognitionRtcAdapter(
        source = KtvRecognitionSource.RTC_VOICE_ROOM,
        scene = KtvRecognitionScene.RTC_VOICE_ROOM
    )
    private val linkMicAdapter = KtvSingingRecognitionRtcAdapter(
        source = KtvRecognitionSource.RTC_LINK_MIC,
        scene = KtvRecognitionScene.RTC_LINK_MIC
    )

    @JvmStatic
    fun attachVoiceRoom(engine: IRtcEngine?, liveId: String?) {
        // Returns without touching the adapter, so an already attached voice-room adapter stays
        // attached.
        if (!KtvCloudConfig.isSingingRecognitionEnabled()) return
        KtvSingingRecognitionCoordinator.startRecognition(KtvRecognitionSource.RTC_VOICE_ROOM)
        voiceRoomAdapter.attach(engine, liveId.orEmpty())
    }

    @JvmStatic
    fun releaseVoiceRoom(reason: String) {
        voiceRoomAdapter.release(reason)
    }

    private fun isLinkMicEnabled(): Boolean {
        return false
    }

    @JvmStatic
    fun attachLinkMic(engine: IRtcEngine?, liveId: String?) {
        // Stops the coordinator for link-mic and releases the adapter, so no observer or audio
        // callback remains from an earlier attach.
        if (!isLinkMicEnabled()) {
            KtvSingingRecognitionCoordinator.requestStop(KtvRecognitionSource.RTC_LINK_MIC, "linkMicRecognitionDisabled")
            linkMicAdapter.release("linkMicRecognitionDisabled")
            return
        }
        linkMicAdapter.attach(engine, liveId.orEmpty())
    }

    @JvmStatic
    fun releaseLinkMic(reason: String) {
        linkMicAdapter.release(reason)
    }

    /**
     * Only the voice-room adapter gets headset changes, and none while the cloud switch is off, so
     * its cached value keeps the last one delivered.
     */
    fun setHeadsetConnected(connected: Boolean) {
        if (!KtvCloudConfig.isSingingRecognitionEnabled()) return
        voiceRoomAdapter.setHeadsetConnected(connected)
    }
}
