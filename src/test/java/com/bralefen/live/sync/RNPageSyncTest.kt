package com.bralefen.live.sync

import android.app.Application
import androidx.fragment.app.FragmentActivity
import com.bralefen.base.BaseApplication
import com.bralefen.base.rn.calculator.KeyOfSyncKey
import com.bralefen.base.rn.calculator.RNGetSync
import com.facebook.react.bridge.Promise
import com.prinono.zego.MultiSyncPull
import com.prinono.zego.SyncKey
import com.prinono.zego.SyncValue
import java.lang.reflect.Proxy
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The composite-layout RN page of a watch room asks for sync values by uuid (get_sync) and names
 * the keys it wants pushed (register_sync); the values come from the room's sync cache.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RNPageSyncTest {

    private fun answer(call: (Promise) -> Unit): Any? {
        val result = CompletableFuture<Any?>()
        val promise = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Promise::class.java)) { _, method, args ->
            if (method.name == "resolve") result.complete(args[0]) else result.completeExceptionally(IllegalStateException(method.name))
            null
        } as Promise
        call(promise)
        return result.get(5, TimeUnit.SECONDS)
    }

    @After
    fun clearCache() {
        MultiSyncPull.instance.mSyncpullDataCache.clear()
    }

    @Test
    fun pageGetsCachedValuesOfItsRoomAndRegistersItsKeys() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val layout = JSONObject().put("l", "grid")
        MultiSyncPull.instance.mSyncpullDataCache["live_layout_rn"] =
            SyncValue(SyncKey("live_layout_rn", "live-1", 7, true), layout, null)
        MultiSyncPull.instance.mSyncpullDataCache["p_room"] =
            SyncValue(SyncKey("p_room", "other-room", 3, true), JSONObject(), null)
        val callback = RNGetSyncCallbackImpl("page-1", "live-1")
        RNGetSync.register("page-1", activity, callback)

        val args = """{"relateId":"live-1","uuid":"page-1","customIdSync":[
            {"key":"live_layout_rn","id":"live-1"},{"key":"p_room","id":"live-1"},{"key":"live_info","id":"live-1"}]}"""
        val values = JSONArray(answer { RNGetSync.runGetSync(args, it) } as String)

        // Only the cached value of this room's id answers; the other room's value and the key
        // without a value are left out.
        assertEquals(1, values.length())
        val value = values.getJSONObject(0)
        assertEquals("live_layout_rn", value.getString("key"))
        assertEquals("live-1", value.getString("id"))
        assertEquals(7L, value.getLong("v"))
        assertEquals(true, value.getBoolean("exists"))
        assertEquals("grid", value.getJSONObject("data").getString("l"))

        assertEquals("{}", answer {
            RNGetSync.runRegisterSync("""{"uuid":"page-1","syncKeys":[{"key":"live_layout_rn","id":"live-1"}]}""", it)
        })
        assertEquals(listOf(KeyOfSyncKey("live_layout_rn", "live-1")), callback.syncKeys)
    }

    @Test
    fun unknownPageGetsAnEmptyList() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        assertEquals("[]", answer { RNGetSync.runGetSync("""{"relateId":"live-1","uuid":"nobody","customIdSync":[]}""", it) })
    }
}
