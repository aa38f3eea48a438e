package com.bralefen.fansgroup.tasks

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bralefen.base.BaseApplication
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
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
 * A member's task list of a fans group: the tasks of Club/memberTasks show; the done task's
 * button claims its reward (Club/taskReward) and then shows it done.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FansGroupTasksFragmentTest {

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

    private fun answer(name: String, body: String) {
        File(data, "Club/$name.json").apply { parentFile!!.mkdirs() }.writeText(body)
    }

    private fun texts(view: View): List<String> =
        if (view is TextView) listOf(view.text.toString())
        else if (view is android.view.ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else emptyList()

    private fun waitFor(condition: () -> Boolean) {
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
    }

    @Test
    fun theTasksShowAndTheDoneTaskClaimsItsReward() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(RuntimeEnvironment.getApplication())
        answer("memberTasks", """{"errno":0,"data":{"task":[
            {"id":"1","title":"Watch live","desc":"Watch 10 minutes","award":[{"num":10}],"progress":{"num":3,"goal":10},"mission_status":0,"reward_status":0},
            {"id":"2","title":"Send a gift","desc":"Any gift","award":[{"num":20}],"progress":{"num":1,"goal":1},"mission_status":1,"reward_status":0}]}}""")
        answer("taskReward", """{"errno":0,"data":{"reward_status":1}}""")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, FansGroupTasksFragment.newInstance("9001", "c100", 1, 3, 1, false, false, null))
            .commitNow()
        val rows = activity.findViewById<RecyclerListViewWrapper<*, *>>(com.bralefen.R.id.recycler_list_view_wrapper).getRecyclerView()
        waitFor { texts(rows).contains("Send a gift") }
        assertTrue(texts(rows).toString(), texts(rows).containsAll(listOf("Watch live", "+20", "领取")))

        val claim = (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { texts(it).contains("Send a gift") }.findViewById<TextView>(com.bralefen.R.id.task_action)
        claim.performClick()
        waitFor { claim.text.toString() == "已完成" }
        assertEquals("已完成", claim.text.toString())
        val body = backend.requests().last { it.path == "/Club/taskReward" }.body
        assertTrue(body, body.contains("task_id=2") && body.contains("club_id=c100"))
    }
}
