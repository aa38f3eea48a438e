package com.bralefen.mytask

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.checkin.CheckinResultActivity
import com.bralefen.checkin.view.CheckinGiftContainer
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.user.UserUtils
import com.facebook.drawee.backends.pipeline.Fresco
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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

/** The check-in page: it shows the backend's check-in state, and a check-in reaches the backend and opens the result page. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MyTaskCheckinFragmentTest {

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

    @Before
    fun context() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(RuntimeEnvironment.getApplication())
    }

    private fun answer(path: String, body: String) {
        File(data, path).apply { parentFile!!.mkdirs() }.writeText(body)
    }

    private fun waitFor(condition: () -> Boolean) {
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
    }

    private fun open(): Pair<FragmentActivity, MyTaskCheckinFragment> {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = MyTaskCheckinFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity to fragment
    }

    @Test
    fun showsTheStateAndChecksIn() {
        answer("checkin/info.json", """{"errno":0,"errmsg":"","data":{"cycledays":2,"today":false,"totaldays":120,
            "luckygiftday":3,"openGift":false,"time":0,"rewardlist":[{"day":1,"giftbag":false,"reward":[{"typ":"exp","val":10,"name":"经验"}]},
            {"day":2,"giftbag":true,"reward":[]},{"day":3,"giftbag":false,"reward":[]}]}}""")
        answer("checkin/checkin.json", """{"errno":0,"errmsg":"","data":{"text":"签到成功","reward":[{"typ":"exp","val":10,"name":"经验"}]}}""")
        val (activity, fragment) = open()
        val root = fragment.requireView()
        waitFor { root.findViewById<View>(R.id.content_layout).visibility == View.VISIBLE }

        assertEquals("120", root.findViewById<TextView>(R.id.totaldays).text.toString())
        assertEquals(35f * activity.resources.displayMetrics.scaledDensity, root.findViewById<TextView>(R.id.totaldays).textSize, 0.01f)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.luckgift_day_layout).visibility)
        assertEquals(3, root.findViewById<CheckinGiftContainer>(R.id.giftpackage_container).childCount)
        assertEquals(View.GONE, root.findViewById<View>(R.id.miss_giftbag_layout).visibility)
        assertTrue(root.findViewById<View>(R.id.retry).isEnabled)

        var done = false
        fragment.setStateListener(object : ITaskSystemActivityStateListener {
            override fun onCheckinSuccess() { done = true }
            override fun onRewardReceived() {}
        })
        root.findViewById<View>(R.id.retry).performClick()
        waitFor { done }

        assertTrue(done)
        assertTrue(backend.requests().any { it.method == "POST" && it.path == "/checkin/checkin" })
        assertTrue(UserUtils.isSignedToday())
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(CheckinResultActivity::class.java.name, started.component!!.className)
        assertEquals("签到成功", started.getStringExtra(CheckinResultActivity.KEY_TEXT))
        assertEquals(View.GONE, root.findViewById<View>(R.id.progressbar).visibility)
    }

    @Test
    fun aRefusedCheckinOpensNothingAndStaysRepeatable() {
        answer("checkin/info.json", """{"errno":0,"errmsg":"","data":{"cycledays":1,"today":true,"totaldays":5,"luckygiftday":0,
            "openGift":false,"time":1000000,"rewardlist":[]}}""")
        answer("checkin/checkin.json", """{"errno":1001,"errmsg":"今日已签到","data":null}""")
        val (activity, fragment) = open()
        val root = fragment.requireView()
        waitFor { root.findViewById<View>(R.id.content_layout).visibility == View.VISIBLE }

        assertFalse(root.findViewById<View>(R.id.retry).isEnabled)
        assertEquals(View.GONE, root.findViewById<View>(R.id.luckgift_day_layout).visibility)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.miss_giftbag_layout).visibility)

        root.findViewById<View>(R.id.retry).performClick()
        waitFor { root.findViewById<View>(R.id.progressbar).visibility == View.GONE }
        assertEquals(View.GONE, root.findViewById<View>(R.id.progressbar).visibility)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun aFailedLoadShowsTheErrorLayoutAndRetries() {
        answer("checkin/info.json", """{"errno":500,"errmsg":"busy","data":null}""")
        val (_, fragment) = open()
        val root = fragment.requireView()
        waitFor { root.findViewById<View>(R.id.error_layout).visibility == View.VISIBLE }
        assertEquals(View.GONE, root.findViewById<View>(R.id.content_layout).visibility)

        answer("checkin/info.json", """{"errno":0,"errmsg":"","data":{"cycledays":0,"today":false,"totaldays":7,"rewardlist":[]}}""")
        root.findViewById<View>(R.id.back_button).performClick()
        waitFor { root.findViewById<View>(R.id.content_layout).visibility == View.VISIBLE }
        assertEquals("7", root.findViewById<TextView>(R.id.totaldays).text.toString())
    }
}
