package com.bralefen.pk

import android.app.Application
import com.bralefen.base.BaseApplication
import com.prinono.zego.MultiSyncPull
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * A started multi-PK group takes the room's sync results: a link room joins its anchors' values
 * to the layout and leaves other rooms' out; a granted link request goes to its view model.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MultiPkGroupTest {

    private val group = MultiPkGroup()

    @Before
    fun setUp() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() {
        group.release()
        listOf("link_room", "live_info", "p_like").forEach { MultiSyncPull.instance.removeSyncKey(it) }
    }

    private fun value(id: String, data: JSONObject) =
        JSONObject().put("exists", true).put("id", id).put("v", 1).put("data", data)

    @Test
    fun linkRoomSyncTakesOnlyItsAnchorsValues() {
        group.start("pk1", "live1", "room1", null)
        val link = JSONObject().put("link_room_id", "lr1")
            .put("members", org.json.JSONArray().put(JSONObject().put("uid", "u2").put("live_id", "live2")))
        val pull = MultiSyncPull.instance
        group.onMultiSyncResult(pull.parseSyncMessage(1L, JSONObject().put("link_room", value("lr1", link)))!!)
        assertEquals("lr1", group.getLinkId())

        val message = JSONObject().put("live_info", value("live2", JSONObject().put("title", "t")))
            .put("p_like", value("live9", JSONObject().put("n", 3)))
        group.onMultiSyncResult(pull.parseSyncMessage(2L, message)!!)
        assertEquals(setOf("link_room", "live_info"), group.getDyManager().viewController().getDataCenter().getSyncKeys())
    }

    @Test
    fun grantedAudioLinkBeginsThroughTheViewModel() {
        val params = JSONObject()
        MultiPkGroupBeginLinkCallback(1, params, group).onSuccess()
        assertEquals("audio", MultiPkGroup.getViewModel(group)!!.beginLinkParams.value!!.getString("mode"))
        assertTrue(group.isLinkMode())
    }
}
