package com.bralefen.guard.controller

import android.os.Looper
import android.text.SpannableStringBuilder
import com.bralefen.bean.comment.VirtualPKInfo
import com.bralefen.guard.callbacks.ArenaEffectAnimCallback
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** An arena fight whose scene is not installed never starts: its callback hears the failure alone. */
@RunWith(RobolectricTestRunner::class)
class Ogre3DArenaVirtualTest {

    @Test
    fun aFightWithoutItsSceneReportsFailureWithoutStarting() {
        com.bralefen.base.BaseApplication.init(RuntimeEnvironment.getApplication())
        val events = mutableListOf<String>()
        val callback = object : ArenaEffectAnimCallback {
            override fun onEffectAnimStart() { events.add("start") }
            override fun onEffectAnimSuccess() { events.add("success") }
            override fun onEffectAnimFailed() { events.add("failed") }
            override fun onArenaRound(bout: Int, maxRound: Int) { events.add("round") }
            override fun onArenaDescription(description: SpannableStringBuilder) { events.add("line") }
        }
        val info = VirtualPKInfo().apply { sceneId = "arena_missing" }

        Ogre3DArenaVirtual().startPlay(info, 0L, true, callback)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("failed"), events)
    }
}
