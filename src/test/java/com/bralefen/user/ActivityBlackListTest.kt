package com.bralefen.user

import android.app.Application
import android.os.Looper
import android.widget.ListView
import com.bralefen.R
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The blacklist screen shows the blocked users the server lists. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ActivityBlackListTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "USER/BLACK_LIST.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"users":[{"uid":5,"nickname":"Bo"},{"uid":7,"nickname":"Cy"}]}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Test
    fun blockedUsersAreListed() {
        val activity = Robolectric.buildActivity(ActivityBlackList::class.java).setup().get()
        val list = activity.findViewById<ListView>(R.id.list_black)!!
        fun names() = (0 until list.adapter.count).mapNotNull { (list.adapter.getItem(it) as? FocusItem)?.user?.nickname }
        repeat(500) {
            if (names().isEmpty()) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        assertEquals(listOf("Bo", "Cy"), names())
        assertEquals(true, backend.requests().last().query.split("&").contains("page=0"))
    }
}
