package com.bralefen.detail.watch.live.biz.follow

import android.app.Application
import com.bralefen.base.BaseApplication
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.standin.TestLooper.idleUntil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.nio.file.Files

/**
 * The room's follow states: a check asks the server for the follow state of the users and merges
 * the answer into the map; following someone marks them followed once the server has answered.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FollowManagerImplTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "USER/BATCH_USER_INFO.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":[{"uid":"a1","followed":true},{"uid":"a2","followed":false}]}"""
            )
            File(data, "USER/FOLLOW.json").writeText("""{"errno":0,"errmsg":"","data":{}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Test
    fun checkMergesTheServersFollowStates_followMarksTheUserFollowed() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val scope = CoroutineScope(Dispatchers.Main)
        try {
            val manager = FollowManagerImpl(scope, mapOf("old" to true))
            var finished = false
            manager.checkFollow(listOf("a1", "a2")) { finished = true }
            idleUntil(1000) { finished }
            assertEquals(mapOf("old" to true, "a1" to true, "a2" to false), manager.followMap.value)
            assertTrue(manager.isFollowing("a1"))
            assertFalse(manager.isFollowing("a2"))

            manager.follow("a2", "room1", "live")
            idleUntil(1000) { manager.isFollowing("a2") }
            assertTrue(manager.isFollowing("a2"))
        } finally {
            scope.cancel()
        }
    }
}
