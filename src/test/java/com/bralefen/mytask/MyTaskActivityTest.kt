package com.bralefen.mytask

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.manager.PreferenceManager
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.user.UserUtils
import com.facebook.drawee.backends.pipeline.Fresco
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The task page that the me page opens (MyAssignmentActivity): with the task tab switched on it
 * lists the sections of Mission/TASK_LIST and keeps the count of rewards to collect.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MyTaskActivityTest {

    companion object {
        private lateinit var backend: BackendStandIn
        private lateinit var data: File

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            data = Files.createTempDirectory("backend").toFile()
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    private fun waitFor(condition: () -> Boolean) {
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
    }

    @Test
    fun theTaskTabListsTheSectionsAndCountsTheRewardsToCollect() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(RuntimeEnvironment.getApplication())
        com.bralefen.manager.PreferenceManagerLite.putStringPref("mytask_task_switch", "1")
        File(data, "Mission/TASK_LIST.json").apply { parentFile!!.mkdirs() }.writeText(
            """{"errno":0,"data":{"sections":[{"title":"Daily","missions":[
                {"id":1,"title":"Watch","progress":{"num":"1","goal":"1"},"mission_status":1,"reward_status":0},
                {"id":2,"title":"Share","progress":{"num":"1","goal":"1"},"mission_status":1,"reward_status":1},
                {"id":3,"title":"Gift","progress":{"num":"0","goal":"1"},"mission_status":0,"reward_status":0}]}]}}""")

        val activity = Robolectric.buildActivity(MyAssignmentActivity::class.java).setup().get()
        val wrapper = activity.findViewById<RecyclerListViewWrapper<*, *>>(R.id.frame)
        val list: RecyclerView = wrapper.getRecyclerView()
        waitFor { list.adapter != null && list.adapter!!.itemCount >= 4 }

        assertEquals("我的任务", activity.findViewById<TextView>(R.id.b10).text.toString())
        // The section's title row and its three missions.
        assertTrue(list.adapter!!.itemCount >= 4)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.mytab_indicator).visibility)
        assertEquals(1, PreferenceManager.getUnreceivedRewardCount(UserUtils.getUserId()))
    }

    @Test
    fun theCloudControlAnswerSwitchesOnTheCheckinAndTaskTabs() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(RuntimeEnvironment.getApplication())
        File(data, "Other/CLOUD_CONTROL.json").apply { parentFile!!.mkdirs() }.writeText(
            """{"errno":0,"data":{"mytask_checkin_switch":"1","mytask_task_switch":"1","no_such_key":"1"}}""")

        com.bralefen.cloudcontrol.CloudControlLoader.load()
        waitFor { PreferenceManager.isOpenMyTaskCheckin() && PreferenceManager.isOpenMyTaskTask() }
        val activity = Robolectric.buildActivity(MyAssignmentActivity::class.java).setup().get()

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.mytab_indicator).visibility)
        assertEquals(2, activity.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager).adapter!!.count)
        assertEquals("", com.bralefen.manager.PreferenceManagerLite.getStringPref("no_such_key"))
    }
}
