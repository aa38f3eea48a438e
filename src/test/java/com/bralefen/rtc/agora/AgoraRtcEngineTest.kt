package com.bralefen.rtc.agora

import androidx.test.core.app.ApplicationProvider
import com.bralefen.rtc.IMineRtcListener
import com.bralefen.rtc.info.RtcJoinBean
import com.bralefen.rtc.spectrum.SpectrumApplyState
import com.bralefen.rtc.spectrum.SpectrumRequest
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AgoraRtcEngineTest {

    private val listener = Proxy.newProxyInstance(
        IMineRtcListener::class.java.classLoader,
        arrayOf(IMineRtcListener::class.java)
    ) { _, _, _ -> null } as IMineRtcListener

    private fun newEngine(): AgoraRtcEngine {
        val bean = RtcJoinBean(JSONObject("{\"provider\":\"a\",\"channel_name\":\"room1\",\"app_id\":\"app\"}"))
        return AgoraRtcEngine(ApplicationProvider.getApplicationContext(), bean, listener)
    }

    /**
     * The engine's spectrum controller asks the Agora port whether an SDK engine exists: without
     * the native SDK it waits for the engine and accepts no frames; once destroyed it is closed.
     */
    @Test
    fun spectrumWaitsForTheSdkEngineAndClosesWithTheEngine() = runBlocking {
        val engine = newEngine()

        val waiting = engine.configure(SpectrumRequest(true, 100, 1))
        assertEquals(SpectrumApplyState.WAITING_ENGINE, waiting.state)
        assertFalse(waiting.acceptingFrames)

        engine.destroy()
        assertEquals(SpectrumApplyState.CLOSED, engine.configure(SpectrumRequest(true, 100, 2)).state)
    }

    /** A request that enables the spectrum with no interval is refused before the SDK is asked. */
    @Test
    fun enabledSpectrumWithoutIntervalIsRefused() = runBlocking {
        val result = newEngine().configure(SpectrumRequest(true, 0, 1))
        assertEquals(SpectrumApplyState.FAILED, result.state)
    }
}
