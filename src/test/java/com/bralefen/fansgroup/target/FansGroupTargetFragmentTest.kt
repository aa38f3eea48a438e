package com.bralefen.fansgroup.target

import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.bralefen.base.BaseApplication
import com.facebook.drawee.backends.pipeline.Fresco
import com.bralefen.fansgroup.R
import com.bralefen.fansgroup.bean.targetbean.Process
import com.bralefen.fansgroup.bean.targetbean.Week_task
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.user.UserUtilsLite
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The target tab inside a room: loads the anchor's target tasks from Club/targetTask, shows one
 * row per task, and a viewer's gift-task button asks the room for its gift panel.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FansGroupTargetFragmentTest {

    companion object {
        private lateinit var backend: BackendStandIn
        private lateinit var data: File

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            data = Files.createTempDirectory("backend").toFile()
            backend = TestBackend.start(data)
            File(data, "Club/targetTask.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"star":{"balance":12},
                   "week_task":{"text_1":"week","text_2":"tips","week_award_star":3,"process":[{"index":1,"status":2},{"index":2,"status":1}]},
                   "task":[{"name":"Gifts","task_name":"Send gifts","button_text":"Send","is_open":1,"task_type":0,"total":10,"process":4}],
                   "rule_url":"https://example.invalid/rule"}}"""
            )
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    /** The room: records the anchors whose gift panel the tab asked for. */
    class Room : Fragment(), FansGroupTargetFragment.TaskGiftDialog {
        val asked = mutableListOf<String?>()
        private val containerId = View.generateViewId()

        override fun showTaskGiftDialog(authorUid: String?) {
            asked.add(authorUid)
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            FrameLayout(requireContext()).apply { id = containerId }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            childFragmentManager.beginTransaction().add(containerId, FansGroupTargetFragment.newInstance("a1")).commitNow()
        }
    }

    @Before
    fun context() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(RuntimeEnvironment.getApplication())
    }

    @Test
    fun giftTaskOfAViewerOpensTheRoomsGiftPanel() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val room = Room()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, room).commitNow()
        val tab = room.childFragmentManager.fragments.single() as FansGroupTargetFragment

        var row: TargetMissionView? = null
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            row = find(tab.requireView())
            if (row != null) break
            Thread.sleep(10)
        }
        val query = backend.requests().last { it.path == "/Club/targetTask" }.query
        assertTrue(query, query.contains("anchor_uid=a1"))
        assertEquals(View.VISIBLE, tab.requireView().findViewById<View>(R.id.content).visibility)

        val button = row!!.findViewById<TextView>(R.id.btn)
        assertEquals("Send", button.text.toString())
        button.performClick()
        assertEquals(listOf<String?>("a1"), room.asked)
    }

    @Test
    fun theLauncherOpeningTheTargetSeesEachTaskOnce() {
        RuntimeEnvironment.getApplication().getSharedPreferences(UserUtilsLite.PREFS, 0).edit()
            .putString(UserUtilsLite.KEY_UID, "a1").putString(UserUtilsLite.KEY_TOKEN, "t1").commit()
        File(data, "Club/openTargetTask.json").writeText("""{"errno":0,"errmsg":"","data":{}}""")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val room = Room()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, room).commitNow()
        val tab = room.childFragmentManager.fragments.single() as FansGroupTargetFragment
        val content = tab.requireView().findViewById<ViewGroup>(R.id.content)
        var row: TargetMissionView? = null
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            row = find(tab.requireView())
            if (row != null && content.visibility == View.VISIBLE) break
            Thread.sleep(10)
        }

        // The launcher opens the target: the tasks load again and replace the rows shown.
        row!!.findViewById<TextView>(R.id.btn).performClick()
        assertEquals(View.GONE, content.visibility)
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (content.visibility == View.VISIBLE) break
            Thread.sleep(10)
        }
        assertTrue(backend.requests().any { it.path == "/Club/openTargetTask" })
        val rows = (0 until content.childCount).map { content.getChildAt(it) }
        assertEquals(1, rows.count { it is TargetMissionView })
        assertEquals(1, rows.count { it is FansTargetMissionView })
    }

    @Test
    fun eachLayoutKeepsTheProgressAtTheNodeInProgress() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val view = TargetProgressView(activity)
        view.bindWeekTask(Week_task().apply {
            process = listOf(Process().apply { index = 1; status = 2 }, Process().apply { index = 3; status = 1 })
        })
        repeat(2) {
            view.forceLayout()
            view.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            view.layout(0, 0, 700, view.measuredHeight)
        }
        val bar = view.findViewById<ProgressBar>(R.id.target_progress_bar)
        val node = view.findViewById<View>(R.id.target_node_3)
        assertEquals((((node.left + node.right) / 2f - bar.left) / (bar.right - bar.left) * 100).toInt(), bar.progress)
    }

    @Test
    fun anAnswerWithoutStarsShowsTheEmptyView() {
        val file = File(data, "Club/targetTask.json")
        val full = file.readText()
        file.writeText("""{"errno":0,"errmsg":"","data":{"task":[]}}""")
        try {
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            val room = Room()
            activity.supportFragmentManager.beginTransaction().add(android.R.id.content, room).commitNow()
            val view = (room.childFragmentManager.fragments.single() as FansGroupTargetFragment).requireView()
            for (i in 0 until 500) {
                shadowOf(Looper.getMainLooper()).idle()
                if (view.findViewById<View>(R.id.loading_view).visibility != View.VISIBLE) break
                Thread.sleep(10)
            }
            assertEquals(View.VISIBLE, view.findViewById<View>(R.id.viewempty).visibility)
            assertEquals(View.GONE, view.findViewById<View>(R.id.view_error).visibility)
        } finally {
            file.writeText(full)
        }
    }

    @Test
    fun bindingTheSameTaskAgainKeepsItsNodes() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val view = TargetProgressView(activity)
        val task = Week_task().apply {
            process = listOf(Process().apply { index = 1; status = 2 }, Process().apply { index = 3; status = 1 })
        }
        view.bindWeekTask(task)
        view.bindWeekTask(task)
        assertEquals(listOf(1, 3), task.process.map { it.index })
    }

    private fun find(view: View): TargetMissionView? {
        if (view is TargetMissionView) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i))?.let { return it }
        return null
    }
}
