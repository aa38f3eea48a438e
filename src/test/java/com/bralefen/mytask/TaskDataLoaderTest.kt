package com.bralefen.mytask

import android.app.Application
import android.os.Looper
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.mytask.bean.TaskList
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import java.util.concurrent.atomic.AtomicReference
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The task list is requested from the mission host and read into sections of missions. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TaskDataLoaderTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "Mission/TASK_LIST.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"sections":[{"title":"Daily","color":"#FF0000","missions":[
                  {"id":5,"title":"Watch","mission_status":1,"reward_status":0,"progress":{"num":"1","goal":"3"}}]}]}}"""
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
    fun refreshReadsTheSections() {
        val got = AtomicReference<Pair<TaskList?, Boolean>>()
        TaskDataLoader().onRefresh(object : RecyclerListViewWrapper.RefreshCallback<TaskList, TaskList> {
            override fun onRefreshResult(data: TaskList?, success: Boolean, hasMore: Boolean) {
                got.set(data to success)
            }

            override fun onLoadMoreResult(data: TaskList?, success: Boolean, hasMore: Boolean) {}
        }, false)
        repeat(500) {
            if (got.get() == null) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        val (list, success) = got.get()
        assertEquals(true, success)
        val section = list!!.sections.single()
        assertEquals("Daily", section.title)
        val mission = section.missions.single()
        assertEquals(5, mission.id)
        assertEquals("3", mission.progress.goal)
        assertEquals("/Mission/TASK_LIST", backend.requests().last().path)
    }
}
