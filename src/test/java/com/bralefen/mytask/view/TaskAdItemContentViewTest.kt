package com.bralefen.mytask.view

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.mytask.bean.NewMissionBean
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.facebook.drawee.backends.pipeline.Fresco
import java.io.File
import java.nio.file.Files
import java.time.Duration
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
 * A finished task's row: "领取" claims its reward (Mission/b with the mission id), after which the
 * row shows the award and the claimed mark in place of the button.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TaskAdItemContentViewTest {

    companion object {
        private lateinit var backend: BackendStandIn
        private lateinit var data: File

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            data = Files.createTempDirectory("backend").toFile()
            File(data, "Mission/b.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"award_desc":"金币x10","dialog":{"title":"奖励","content":{"item_list":[]}}}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Test
    fun aFinishedTaskClaimsItsReward() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val row = TaskAdItemContentView(activity)
        activity.setContentView(row)
        row.bindMission(NewMissionBean().apply {
            id = 31; title = "看直播"; mission_status = 1; reward_status = 0
            progress = NewMissionBean.Progress().apply { num = "0"; goal = "1" }
        })
        val button = row.findViewById<TextView>(R.id.d8s)
        assertEquals("领取", button.text.toString())

        button.performClick()
        val claimed = row.findViewById<View>(R.id.h7)
        for (i in 0 until 300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (claimed.visibility == View.VISIBLE) break
            Thread.sleep(10)
        }
        assertEquals(View.VISIBLE, claimed.visibility)
        assertEquals("金币x10", row.findViewById<TextView>(R.id.h5).text.toString())
        assertTrue(backend.requests().last { it.path == "/Mission/b" }.query.contains("mission_id=31"))
    }

    @Test
    fun aRewardWithoutADialogIsNoFailure() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(RuntimeEnvironment.getApplication())
        val answer = File(data, "Mission/b.json")
        val saved = answer.readText()
        answer.writeText("""{"errno":0,"errmsg":"","data":{"award_desc":"金币x5"}}""")
        try {
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            val row = TaskAdItemContentView(activity)
            activity.setContentView(row)
            row.bindMission(NewMissionBean().apply {
                id = 32; title = "分享"; mission_status = 1; reward_status = 0
                progress = NewMissionBean.Progress().apply { num = "0"; goal = "1" }
            })
            val heard = mutableListOf<String>()
            row.awardListener = object : TaskAdItemContentView.IContentItemReceiveAwardListener {
                override fun onRewardError() { heard.add("error") }
                override fun onRewardSuccess() { heard.add("success") }
                override fun onDialogDismissed() {}
            }
            row.findViewById<TextView>(R.id.d8s).performClick()
            for (i in 0 until 300) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                if (heard.isNotEmpty()) break
                Thread.sleep(10)
            }
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(listOf("success"), heard)
            assertEquals(View.VISIBLE, row.findViewById<View>(R.id.h7).visibility)
        } finally {
            answer.writeText(saved)
        }
    }
}
