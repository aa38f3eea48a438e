package com.bralefen.detail.watch.live.biz.rtcbiz

import com.bralefen.rtc.info.RtcJoinBean
import com.bralefen.rtc.zego.ZegoRtcEngine
import org.json.JSONObject
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommonRtcBizListenerImplTest {

    private fun bean(provider: String) = RtcJoinBean(
        JSONObject(
            "{\"provider\":\"$provider\",\"channel_name\":\"room1\",\"app_id\":\"1001\",\"token\":\"tk\"," +
                "\"cdn_stream\":{\"sn\":\"s1\",\"push_url\":\"rtmp://push/s1\"}}"
        )
    )

    /**
     * The room's link starts a worker thread that builds the engine of the join answer's provider
     * before initWorker returns; releasing the worker ends it and forgets the engine.
     */
    @Test
    fun workerBuildsTheProvidersEngineAndReleaseEndsIt() {
        val listener = CommonRtcBizListenerImpl()
        listener.initWorker(1, 0, bean("z"))
        assertTrue(listener.isActive())
        assertTrue(listener.getHostInEngine() is ZegoRtcEngine)

        listener.releaseWorker()
        assertFalse(listener.isActive())
        assertNull(listener.getHostInEngine())
    }

    /** Without a join answer no worker is started. */
    @Test
    fun noJoinAnswerStartsNoWorker() {
        val listener = CommonRtcBizListenerImpl()
        listener.initWorker(1, 0, null)
        assertFalse(listener.isActive())
        assertNull(listener.getHostInEngine())
    }
}
