package com.bralefen.detail.manager.game.platformv2

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The personal game platform's device info: only arm64 processes with a plain x.y.z SDK get one. */
@RunWith(RobolectricTestRunner::class)
class GamePlatformPersonalClientTest {

    private val arm64 = listOf("arm64-v8a", "armeabi-v7a")

    @Test
    fun arm64ProcessWithPlainVersionGetsTheInfo() {
        val info = JSONObject(GamePlatformPersonalClient.buildInfoJson(33, true, arm64, "1.2.3")!!)
        assertEquals("1.2.3", info.getString("sdkVersion"))
        assertEquals(33, info.getInt("apiLevel"))
    }

    @Test
    fun otherRuntimesAndVersionsGetNone() {
        assertNull(GamePlatformPersonalClient.buildInfoJson(33, false, arm64, "1.2.3"))
        assertNull(GamePlatformPersonalClient.buildInfoJson(33, true, listOf("x86_64"), "1.2.3"))
        assertNull(GamePlatformPersonalClient.buildInfoJson(33, true, arm64, "1.2.3-beta"))
    }
}
