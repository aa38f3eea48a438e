package com.bralefen.bossclub.task

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.bralefen.bossclub.main.RoomInfo
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The club's task tab asks getTaskList for the room: today's avatars first, then each task. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BossClubTaskViewModelTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "BossClub/getTaskList.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"today":{"avatars":["a1","a2"]},
                  "list":[{"icon":"i","title":"Watch 10 minutes","desc":"d","progress":3,"max":10}]}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Test
    fun refreshListsTodayThenTheTasks() {
        val model = BossClubTaskViewModel(RoomInfo("77", "Room", "icon", "c1", false), ApplicationProvider.getApplicationContext())
        model.refresh()
        repeat(500) {
            if (model.getItems().isEmpty()) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        val rows = model.getItems()
        assertEquals(SealedBossClubTask.TaskToday(listOf("a1", "a2")), rows[0])
        val task = rows[1] as SealedBossClubTask.TaskClub
        assertEquals("Watch 10 minutes", task.title)
        assertEquals(SealedBossClubTask.TaskClub.Progress(3, 10), task.progress)
        assertEquals("/BossClub/getTaskList", backend.requests().last().path)
    }
}
