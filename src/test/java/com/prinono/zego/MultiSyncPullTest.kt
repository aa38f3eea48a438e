package com.prinono.zego

import android.app.Application
import android.os.Looper
import com.bralefen.base.BaseApplication
import com.bralefen.live.audience.rank.ContributeRankSyncData
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.prinono.zego.syncpull.SyncPullObserver
import java.io.File
import java.nio.file.Files
import java.util.Timer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A room's sync poll is parsed into beans and handed to the registered listener. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MultiSyncPullTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "Sync/URL.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"time":1700,"data":{
                   "liveContributeRank":{"id":"r1","v":2,"exists":true,"callfreq":5,
                     "data":{"list":["u7","u3"]}},
                   "p_like":{"id":"other","v":9,"exists":true,"callfreq":5,"data":{"addLike":1}}}}"""
            )
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Test
    fun pollResultIsParsedAndDispatched() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val pull = MultiSyncPull.instance
        val results = ArrayList<MultiSyncData>()
        val listener = object : MultiSyncListener {
            override fun onMultiSyncResult(pMultiSyncData: MultiSyncData) {
                results.add(pMultiSyncData)
            }
        }
        pull.addSyncKey(MultiSyncPull.KEY_LIVE_CONTRIBUTE_RANK, "r1", 0)
        pull.addSyncKey(MultiSyncPull.KEY_P_UPVOTE, "r1", 0)
        pull.addSyncListener(listener)
        try {
            pull.startSync("r1")
            val end = System.currentTimeMillis() + 10_000
            while (results.isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            val result = results.first()
            assertEquals(1700L, result.time)
            val rank = result.getSyncValue(MultiSyncPull.KEY_LIVE_CONTRIBUTE_RANK)!!
            assertEquals(2L, rank.v)
            assertEquals(listOf("u7", "u3"), rank.getBean(ContributeRankSyncData::class.java)!!.list)
            // A value for another room id is not taken.
            assertNull(result.getSyncValue(MultiSyncPull.KEY_P_UPVOTE))
            assertNotNull(pull.getSyncCacheByKey(MultiSyncPull.KEY_LIVE_CONTRIBUTE_RANK))
        } finally {
            pull.removeSyncListener(listener)
            pull.stopSync()
        }
    }

    /**
     * Keys registered for the next room right after stopSync are kept: stopSync has done its
     * clearing when it returns, so the next room's poll still asks for them and gets their data.
     * The old room's timer holds any cancel made off this thread until the keys are added.
     */
    @Test
    fun keysAddedAfterStopSyncReachTheNextRoomsPoll() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val pull = MultiSyncPull.instance
        val caller = Thread.currentThread()
        val keysAdded = CountDownLatch(1)
        val oldTimer = object : Timer(true) {
            override fun cancel() {
                if (Thread.currentThread() !== caller) keysAdded.await(5, TimeUnit.SECONDS)
                super.cancel()
            }
        }
        MultiSyncPull::class.java.getDeclaredField("syncPullTimer").apply { isAccessible = true }.set(pull, oldTimer)
        val cleared = CountDownLatch(1)
        pull.addSyncPullObserver(object : SyncPullObserver {
            override fun onDataChanged(valueMap: HashMap<String, SyncValue>) {}
            override fun clear() = cleared.countDown()
        })
        val results = ArrayList<MultiSyncData>()
        val listener = object : MultiSyncListener {
            override fun onMultiSyncResult(pMultiSyncData: MultiSyncData) {
                results.add(pMultiSyncData)
            }
        }
        try {
            pull.stopSync()
            pull.addSyncKey(MultiSyncPull.KEY_LIVE_CONTRIBUTE_RANK, "r1", 0)
            pull.addSyncListener(listener)
            keysAdded.countDown()
            assertTrue(cleared.await(5, TimeUnit.SECONDS))
            pull.startSync("r1")
            val end = System.currentTimeMillis() + 5_000
            while (results.isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            assertEquals(2L, results.firstOrNull()?.getSyncValue(MultiSyncPull.KEY_LIVE_CONTRIBUTE_RANK)?.v)
        } finally {
            pull.removeSyncListener(listener)
            pull.stopSync()
        }
    }
}
