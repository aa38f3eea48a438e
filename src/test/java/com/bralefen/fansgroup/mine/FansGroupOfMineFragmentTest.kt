package com.bralefen.fansgroup.mine

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.base.BaseApplication
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.facebook.drawee.backends.pipeline.Fresco
import java.io.File
import java.nio.file.Files
import java.time.Duration
import org.junit.AfterClass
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
 * The "my fans groups" page: the joined groups of Club/getMyJoinedClubV2 show under the fund row
 * and the title, each with its anchor's name.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FansGroupOfMineFragmentTest {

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

    private fun texts(view: View): List<String> =
        if (view is TextView) listOf(view.text.toString())
        else if (view is android.view.ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else emptyList()

    @Test
    fun theJoinedGroupsShowWithTheirAnchors() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(RuntimeEnvironment.getApplication())
        File(data, "Club/getMyJoinedClubV2.json").apply { parentFile!!.mkdirs() }.writeText(
            """{"errno":0,"data":{"more":false,"offset":1,"is_have_expired":false,"list":[
            {"club_id":"c1","anchor_uid":"9001","level":3,"expire_time":"2099-01-01 00:00:00",
             "club":{"club_id":"c1","club_name":"Stars","club_logo":"","level":3,"anchor_info":{"uid":"9001","nickname":"Anchor"}}}]}}""")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, FansGroupOfMineFragment.newInstance(100, 3, true, false)).commitNow()

        val list = activity.findViewById<RecyclerListViewWrapper<*, *>>(com.bralefen.R.id.recycler_list_wrapper)
        val rows: RecyclerView = list.getRecyclerView()
        for (i in 0 until 300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (texts(rows).contains("Anchor")) break
            Thread.sleep(10)
        }
        assertTrue(texts(rows).toString(), texts(rows).contains("Anchor"))
        val query = backend.requests().last { it.path == "/Club/getMyJoinedClubV2" }.query
        assertTrue(query, query.contains("start=0"))
    }
}
