package com.bralefen.detail.watch.live.sync

import android.app.Application
import com.prinono.zego.SyncKey
import com.prinono.zego.SyncValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The room's sync puller: registered keys, the immediate pull of new keys, and removal. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SyncPullTest {

    @Test
    fun registeringPullsOnlyNewKeysAndRemovedKeysAreDropped() {
        val scope = CoroutineScope(Dispatchers.Unconfined + Job())
        val pulled = mutableListOf<Set<String>>()
        val pull = SyncPull({ keys ->
            pulled.add(keys.map { it.key }.toSet())
            emptySet<SyncValue>()
        }, scope)
        try {
            pull.registerSyncKey(setOf(SyncKey("stream", "r1", 0L, false)), replace = true, syncNow = false)
            assertEquals(emptyList<Set<String>>(), pulled)

            pull.registerSyncKey(setOf(SyncKey("stream", "r1", 0L, false), SyncKey("live_link", "r1", 0L, false)))
            assertEquals(listOf(setOf("live_link")), pulled)
            assertEquals(setOf("stream", "live_link"), pull.keySet().map { it.key }.toSet())

            pull.removeSyncKeys(setOf("stream"))
            assertEquals(setOf("live_link"), pull.keySet().map { it.key }.toSet())
        } finally {
            scope.cancel()
        }
    }
}
