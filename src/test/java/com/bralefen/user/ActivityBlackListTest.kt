package com.bralefen.user

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.ListView
import com.bralefen.R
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The blacklist screen shows the blocked users the server lists. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ActivityBlackListTest {

    companion object {
        private lateinit var backend: BackendStandIn
        private lateinit var data: File
        private const val BOTH = """{"errno":0,"errmsg":"","data":{"users":[{"uid":5,"nickname":"Bo"},{"uid":7,"nickname":"Cy"}]}}"""

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            data = Files.createTempDirectory("backend").toFile()
            File(data, "USER/BLACK_LIST.json").apply { parentFile!!.mkdirs() }.writeText(BOTH)
            File(data, "USER/REMOVE_BLACK.json").writeText("""{"errno":0,"errmsg":"","data":{}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    private fun names(list: ListView) =
        (0 until list.adapter.count).mapNotNull { (list.adapter.getItem(it) as? FocusItem)?.user?.nickname }

    private fun waitFor(done: () -> Boolean) = repeat(500) {
        if (!done()) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun blockedUsersAreListed() {
        val activity = Robolectric.buildActivity(ActivityBlackList::class.java).setup().get()
        val list = activity.findViewById<ListView>(R.id.list_black)!!
        waitFor { names(list).isNotEmpty() }
        assertEquals(listOf("Bo", "Cy"), names(list))
        assertEquals(true, backend.requests().last().query.split("&").contains("page=0"))
    }

    /** A row's 解除 unblocks its user (USER/REMOVE_BLACK, uid) and the list is loaded again. */
    @Test
    fun removeUnblocksTheRowsUserAndReloadsTheList() {
        val activity = Robolectric.buildActivity(ActivityBlackList::class.java).setup().get()
        val list = activity.findViewById<ListView>(R.id.list_black)!!
        waitFor { names(list).isNotEmpty() }
        val blackList = File(data, "USER/BLACK_LIST.json")
        try {
            blackList.writeText("""{"errno":0,"errmsg":"","data":{"users":[{"uid":7,"nickname":"Cy"}]}}""")
            val bo = (0 until list.adapter.count).first { (list.adapter.getItem(it) as? FocusItem)?.user?.nickname == "Bo" }
            list.adapter.getView(bo, null, list).findViewById<View>(R.id.black_remove).performClick()
            waitFor { names(list) == listOf("Cy") }
            assertEquals(listOf("Cy"), names(list))
            val remove = backend.requests().first { it.path == "/USER/REMOVE_BLACK" }
            assertTrue(remove.body, remove.body.split("&").contains("uid=5"))
        } finally {
            blackList.writeText(BOTH)
        }
    }

    /** A load-more asks for the next page (page=1) and adds its users below the first page's. */
    @Test
    fun loadMoreAddsTheNextPage() {
        val activity = Robolectric.buildActivity(ActivityBlackList::class.java).setup().get()
        val list = activity.findViewById<ListView>(R.id.list_black)!!
        waitFor { names(list).isNotEmpty() }
        val blackList = File(data, "USER/BLACK_LIST.json")
        try {
            blackList.writeText("""{"errno":0,"errmsg":"","data":{"users":[{"uid":9,"nickname":"Di"}]}}""")
            activity.onLoadMore()
            waitFor { names(list).contains("Di") }
            assertEquals(listOf("Bo", "Cy", "Di"), names(list))
            assertTrue(backend.requests().last().query.split("&").contains("page=1"))
        } finally {
            blackList.writeText(BOTH)
        }
    }
}
