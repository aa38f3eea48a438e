package com.bralefen.bar

import android.app.Application
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.bralefen.base.BaseApplication
import com.bralefen.standin.TestLooper.idleUntil
import com.facebook.drawee.backends.pipeline.Fresco
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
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
import org.robolectric.annotation.Config

/** The bar's hearts-to-me page: the senders of the backend's list, one a page, and how many hearts they sent. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BarHeartStarActivityTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "Bar/HEART_LIST.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"offset":"2","more":false,"check_number":2,"heart_number":5,"sender_list":[
                   {"sender_suid":"s1","sender_gender":"F","heart_info":{"is_hearted":false,"heart_time":1765756000}},
                   {"sender_suid":"s2","sender_gender":"M","heart_info":{"is_hearted":true,"heart_time":1765750000}}]}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = TestBackend.stop(backend)
    }

    private fun heartRequests() = backend.requests().filter { it.path == "/Bar/HEART_LIST" }

    @Test
    fun pageListsTheSendersOfTheHearts() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(BarHeartStarActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.bar_heart_recyclerview)
        idleUntil { (list.adapter?.itemCount ?: 0) == 2 }
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals("共5个赞", activity.findViewById<TextView>(R.id.bar_heart_count).text.toString())
        assertTrue(heartRequests().single().query.contains("check=0"))

    }
}
