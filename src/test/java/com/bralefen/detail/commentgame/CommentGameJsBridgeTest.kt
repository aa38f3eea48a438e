package com.bralefen.detail.commentgame

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommentGameJsBridgeTest {

    private val events = ArrayList<Pair<String?, CommentGameJSArgs>>()
    private val sent = ArrayList<Pair<String, JSONObject>>()
    private val bridge = CommentGameJsBridge({ callback, args -> events.add(callback to args) }, { callback, data -> sent.add(callback to data) })

    private fun call(method: String, callback: String, args: JSONObject? = null) =
        JSONObject().put("method", method).put("callback", callback).apply { if (args != null) put("args", args) }

    private fun batch(vararg calls: JSONObject) = JSONObject().put("methods", JSONArray(calls.toList()))

    @Test
    fun aBatchReachesTheGameInOrderAndResultsGoToTheRegisteredCallback() {
        bridge.dispatchJsCalls("cloudGameMethods", "", batch(
            call("registerCloudGameCallback", "onCloudGame"),
            call("initialize", "initDone", JSONObject("""{"gameType":"draw","resolution":{"width":720,"height":1280},"timeout":30,"bitRate":2000,"frameRate":30}""")),
            call("start", "", JSONObject().put("serverSession", "srv-1")),
            call("sendMessage", "sent", JSONObject().put("port", 7).put("message", "hi")),
            call("whatever", "x"),
            call("stop", "")
        ))

        assertEquals(4, events.size)
        val init = events[0].second as CommentGameJSArgs.Initialize
        assertEquals("initDone", events[0].first)
        assertEquals("draw", init.gameType)
        assertEquals(1280, init.height)
        assertEquals(2000L, init.maxBitRate)
        assertEquals(CommentGameJSArgs.StartEvent("srv-1"), events[1].second)
        assertEquals(CommentGameJSArgs.SendMessageEvent(7, "hi"), events[2].second)
        assertEquals("sent", events[2].first)
        assertTrue(events[3].second === CommentGameJSArgs.StopEvent)

        bridge.sendInitResult("initDone", true, "client-9", false)
        assertEquals(listOf("onCloudGame", "initDone"), sent.map { it.first })
        assertEquals("initSuccess", sent[0].second.getString("method"))
        assertEquals("client-9", sent[1].second.getString("clientSession"))
    }

    @Test
    fun anEmptyRegistrationKeepsTheCallbackAndUnreadableCallsAreDropped() {
        bridge.dispatchJsCalls(null, null, batch(call("registerCloudGameCallback", "first")))
        bridge.dispatchJsCalls(null, null, batch(
            call("registerCloudGameCallback", ""),
            call("initialize", "bad", JSONObject().put("timeout", "soon"))
        ))
        bridge.dispatchJsCalls(null, null, null)
        assertTrue(events.isEmpty())

        bridge.sendError(3, "lost")
        assertEquals("first", sent.single().first)
        assertEquals("onError", sent.single().second.getString("method"))
        assertEquals(3, sent.single().second.getInt("errcode"))
    }
}
