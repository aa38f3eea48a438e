package com.bralefen.mytask.view

import android.app.Application
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.mytask.bean.NewMissionBean
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.engine.utils.JSONUtils
import com.facebook.drawee.backends.pipeline.Fresco
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The level task's claim: the button asks Mission/GET_REWARD for the mission's reward, takes the
 * new award text and opens the reward dialog with what was received.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TaskLevelContentViewTest {

    companion object {
        private lateinit var backend: BackendStandIn
        private lateinit var data: File

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            data = Files.createTempDirectory("backend").toFile()
            backend = TestBackend.start(data)
            File(data, "Mission/GET_REWARD.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"award_desc":"claimed",
                   "dialog":{"title":"Reward","cancel_txt":"OK","content":{"item_list":[{"title":"Rose","num":2}]}}}}"""
            )
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Test
    fun claimSendsTheMissionAndShowsItsReward() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val mission = JSONUtils.fromJson(NewMissionBean::class.java,
            """{"id":7,"desc":"level up","award_desc":"open","mission_status":1,"reward_status":0,
               "settings":{"level":{"level_list":{"current":100,"next":500},"user":{"exp":300,"level":3}}}}""")!!
        val view = TaskLevelContentView(activity)
        activity.setContentView(view)
        view.bindMission(mission, object : TaskLevelContentView.OnResultDialogDismiss {
            override fun onDismiss() {}
        })

        val claim = view.findViewById<TextView>(R.id.ala)
        assertTrue(claim.isEnabled)
        claim.performClick()
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (ShadowDialog.getLatestDialog() is TaskRewardsDialog) break
            Thread.sleep(10)
        }
        val query = backend.requests().last { it.path == "/Mission/GET_REWARD" }.query
        assertTrue(query, query.contains("mission_id=7"))
        val dialog = ShadowDialog.getLatestDialog() as TaskRewardsDialog
        assertTrue(dialog.isShowing)
        assertEquals("Reward", dialog.findViewById<TextView>(R.id.ein).text.toString())
        assertEquals("claimed", view.findViewById<TextView>(R.id.bqf).text.toString())
        assertFalse(claim.isEnabled)
    }
}
