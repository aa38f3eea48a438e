package com.bralefen.live.hard

import android.os.Looper
import com.bralefen.bean.chat.ChatFactory
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.TimeUnit

/** The host's live screen logs the last chat message's trace every 5 seconds while it lives. */
@RunWith(RobolectricTestRunner::class)
class HardLiveMessageLoggingTest {

    private fun traceLines() = ShadowLog.getLogsForTag("HardLiveActivityMSG").map { it.msg }

    @Test
    fun logsTheLastTraceEveryFiveSecondsUntilTheScreenCloses() {
        ChatFactory.lastTraceId = "trace-7"
        ChatFactory.lastMsgType = 12
        ChatFactory.lastMsgTime = 1234L
        val controller = Robolectric.buildActivity(HardLiveActivity::class.java).setup()
        ShadowLog.clear()

        startMessageLogging(controller.get())
        shadowOf(Looper.getMainLooper()).idleFor(4999, TimeUnit.MILLISECONDS)
        assertEquals(0, traceLines().size)
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MILLISECONDS)
        assertEquals(listOf("collectMsgInfo,lastTraceId:trace-7,lastTraceTime:1234,lastMsgType:12"), traceLines())
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS)
        assertEquals(2, traceLines().size)

        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.SECONDS)
        assertEquals(2, traceLines().size)
    }
}
