package com.bralefen.rtc.zego

import androidx.test.core.app.ApplicationProvider
import com.bralefen.rtc.IMineRtcListener
import com.bralefen.rtc.IRtcLocalAudioFrameCallback
import com.bralefen.rtc.agora.AgoraRtcEngine
import com.bralefen.rtc.info.RtcJoinBean
import com.bralefen.rtc.manager.MineRtcEngine
import com.bralefen.rtc.spectrum.SpectrumApplyState
import com.bralefen.rtc.spectrum.SpectrumRequest
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ZegoRtcEngineTest {

    private val listener = Proxy.newProxyInstance(
        IMineRtcListener::class.java.classLoader,
        arrayOf(IMineRtcListener::class.java)
    ) { _, _, _ -> null } as IMineRtcListener

    private fun bean(provider: String) = RtcJoinBean(
        JSONObject(
            "{\"provider\":\"$provider\",\"channel_name\":\"room1\",\"app_id\":\"1001\",\"token\":\"tk\"," +
                "\"cdn_stream\":{\"sn\":\"s1\",\"push_url\":\"rtmp://push/s1\"}}"
        )
    )

    private fun create(provider: String) =
        MineRtcEngine.instance.createEngine(ApplicationProvider.getApplicationContext(), bean(provider), listener)

    /** The app's factory picks the engine by the join answer's provider code; no answer, no engine. */
    @Test
    fun factoryCreatesTheEngineOfTheProvider() {
        assertTrue(create("z") is ZegoRtcEngine)
        assertTrue(create("a") is AgoraRtcEngine)
        assertNull(
            MineRtcEngine.instance.createEngine(ApplicationProvider.getApplicationContext(), null, listener)
        )
    }

    /**
     * Without the SDK's native core the engine runs with no SDK engine: the host's video settings
     * and join are taken, the spectrum waits for an engine, and the engine's own rules still
     * answer (local frame callbacks unsupported, empty SEI refused, no tracks to pick, volume
     * clamped).
     */
    @Test
    fun engineWithoutSdkCoreKeepsItsRules() = runBlocking {
        val engine = create("z") as ZegoRtcEngine
        assertEquals(0, engine.setVideoEncoderConfiguration(720, 1280, 60, 1500, true))
        assertEquals(0, engine.joinChannel("room1", "42", 0))
        assertEquals(SpectrumApplyState.WAITING_ENGINE, engine.configure(SpectrumRequest(true, 100, 1)).state)

        val frames = object : IRtcLocalAudioFrameCallback {
            override fun onLocalAudioFrame(frame: com.bralefen.rtc.RtcLocalAudioFrame) {}
        }
        assertEquals(-1, engine.setLocalAudioFrameCallback(frames))
        assertEquals(0, engine.setLocalAudioFrameCallback(null))
        assertEquals(-10085, engine.sendMediaSideInfo(ByteArray(0)))
        assertEquals(-1, engine.selectAudioTrack(0))
        engine.setPlayMusicVolume(1.5f)
        assertEquals(1.0f, engine.getPlayMusicVolume())
        assertEquals(0, engine.leaveChannel())
    }

    /** Releasing ends the spectrum worker and returns; a configure afterwards finds it closed. */
    @Test
    fun releaseReturnsAndClosesTheSpectrum() = runBlocking {
        val engine = create("z") as ZegoRtcEngine
        withTimeout(5000) { engine.release() }
        assertEquals(SpectrumApplyState.CLOSED, engine.configure(SpectrumRequest(true, 100, 1)).state)
    }
}
