package com.bralefen.tcr

import com.tencent.tcr.sdk.api.AsyncCallback
import com.tencent.tcr.sdk.api.CustomDataChannel
import com.tencent.tcr.sdk.api.Keyboard
import com.tencent.tcr.sdk.api.Mouse
import com.tencent.tcr.sdk.api.TcrSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test

/** The cloud game's input: a page's actions become the session's mouse, keyboard and paste calls, in order. */
class TcrMockAgentTest {

    private val calls = mutableListOf<String>()

    private val session = object : TcrSession {
        override fun getMouse() = object : Mouse {
            override fun onMouseMoveTo(x: Int, y: Int) { calls.add("move $x,$y") }
            override fun onMouseKey(key: Mouse.KeyType, down: Boolean) { calls.add("mouse $key $down") }
        }
        override fun getKeyboard() = object : Keyboard {
            override fun onKeyboard(keyCode: Int, down: Boolean) { calls.add("key $keyCode $down") }
        }
        override fun pasteText(text: String): Boolean { calls.add("paste $text"); return true }
        override fun start(serverSession: String) = true
        override fun release() {}
        override fun setRemoteDesktopResolution(width: Int, height: Int) {}
        override fun setRemoteVideoProfile(frameRate: Int, minBitrate: Int, maxBitrate: Int, callback: AsyncCallback<String>?) {}
        override fun setEnableAudioPlaying(enable: Boolean) {}
        override fun createCustomDataChannel(port: Int, observer: CustomDataChannel.Observer?): CustomDataChannel? = null
    }

    @Test
    fun actionsBecomeInputInOrder() = runBlocking {
        val job = Job()
        val agent = TcrMockAgent(session, CoroutineScope(coroutineContext + job))
        agent.start()
        agent.onMockEvent(listOf(
            TcrMockEvent.Click(10, 20, 100),
            TcrMockEvent.Paste("hi", true, 0),
            TcrMockEvent.KeyStrokes(13, 0)
        ))
        withTimeout(5000) { while (calls.size < 10) delay(10) }
        job.cancel()
        assertEquals(listOf(
            "move 10,20", "mouse LEFT true", "mouse LEFT false",
            // a replacing paste selects all first (ctrl + A)
            "key 17 true", "key 65 true", "key 17 false", "key 65 false", "paste hi",
            "key 13 true", "key 13 false"
        ), calls)
    }
}
