package com.bralefen.fansgroup.label

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bralefen.base.BaseApplication
import com.bralefen.fansgroup.R
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The super-fans label page loads the wearable logos and shows the one that is worn. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FansGroupSuperLabelFragmentTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "Club/mySuperFansLogoList.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"logoWearList":[
                  {"authorId":"11","clubId":"c1","clubName":"Moon","wearStatus":0,"memberLevel":3,"logoStatus":1},
                  {"authorId":"22","clubId":"c2","clubName":"Sun","wearStatus":1,"memberLevel":5,"logoStatus":1}]}}"""
            )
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
    }

    @Test
    fun theWornLabelIsShownWithTheSwitchAction() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = FansGroupSuperLabelFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val text = fragment.requireView().findViewById<TextView>(R.id.G)
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (text.text.contains("Sun")) break
            Thread.sleep(10)
        }
        assertEquals("已佩戴「Sun」的超粉牌", text.text.toString())
        assertEquals("切换 >", fragment.requireView().findViewById<TextView>(R.id.v2).text.toString())
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<View>(R.id.b1).visibility)
        assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.G1).visibility)
    }
}
