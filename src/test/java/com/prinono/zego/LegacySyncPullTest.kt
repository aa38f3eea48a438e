package com.prinono.zego

import android.os.Looper
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomLinkBean
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.prinono.zego.bean.SyncPullBean
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The room's sync pull asks /sync/pull for its registered types and hands each type of the answer
 * to that type's listeners, with the answer's text as the bean's data (the party room's link reads it).
 */
@RunWith(RobolectricTestRunner::class)
class LegacySyncPullTest {
    private var backend: BackendStandIn? = null

    @After
    fun stop() {
        SyncPull.getInstance().stopSyncPull()
        backend?.let { TestBackend.stop(it) }
    }

    @Test
    fun aLinkAnswerReachesTheLinkListenersWithItsText() {
        val data = Files.createTempDirectory("backend").toFile()
        File(data, "sync").mkdirs()
        File(data, "sync/pull.json").writeText(
            "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"key\":\"r1\",\"callfreq\":5," +
                "\"msg\":{\"link_mic\":{\"link\":{\"linkid\":\"l1\"}}}}}"
        )
        val server = TestBackend.start(data).also { backend = it }
        val links = mutableListOf<SyncPullBean>()
        val lotteries = mutableListOf<SyncPullBean>()
        SyncPull.getInstance().addOnSyncPullListener("link_mic") { links += it }
        SyncPull.getInstance().addOnSyncPullListener("lottery_v2") { lotteries += it }

        SyncPull.getInstance().startSyncPull("r1")
        val end = System.currentTimeMillis() + 10_000
        while (links.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }

        assertEquals("r1", links.first().key)
        assertEquals("l1", PRoomLinkBean.getLinkJSONfromSyncPullBean(links.first().data)!!.optString("linkid"))
        assertTrue(lotteries.isEmpty())
        val query = server.requests().first { it.path == "/sync/pull" }.query
        assertTrue(query, query.contains("key=r1") && query.contains("link_mic") && query.contains("lottery_v2"))
    }
}
