package com.bralefen.fansgroup.grouplist

import android.app.Application
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.base.BaseApplication
import com.bralefen.fansgroup.R
import com.bralefen.fansgroup.grouplist.fragment.FansGroupScoreRankFragment
import com.bralefen.fansgroup.mygroup.PersonalFansGroupActivity
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.facebook.drawee.backends.pipeline.Fresco
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
 * The groups' score rank: the first page comes from Club/clubScoreRank and shows one row per
 * group under the tips row; a row's follow button follows the group's anchor and, when the
 * request fails, shows the anchor as not followed again; a tap on a row opens the group's page.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FansGroupScoreRankFragmentTest {

    companion object {
        private lateinit var backend: BackendStandIn
        private lateinit var data: File

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            data = Files.createTempDirectory("backend").toFile()
            backend = TestBackend.start(data)
            File(data, "Club/clubScoreRank.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"offset":2,"more":false,"max":200,"rank":[
                   {"uid":"u1","score":90,"club":{"club_name":"Red","anchor_uid":"a1","level":3}},
                   {"uid":"u2","score":80,"club":{"club_name":"Blue","anchor_uid":"a2","level":1}}]}}"""
            )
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

    private fun waitFor(check: () -> Boolean) {
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(10)
        }
    }

    @Test
    fun firstPageShowsTheGroupsAndAFailedFollowIsUndone() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = FansGroupScoreRankFragment.newInstance("a0", "c0", 2)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        val list = fragment.requireView().findViewById<com.bralefen.main.feed.RecyclerListViewWrapper<*, *>>(R.id.c0).recyclerView
        waitFor { list.adapter!!.itemCount >= 3 && list.findViewHolderForAdapterPosition(1) != null }
        val query = backend.requests().last { it.path == "/Club/clubScoreRank" }.query
        assertTrue(query, query.contains("type=2") && query.contains("offset=0"))

        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Red", row.findViewById<TextView>(R.id.tv_club_name).text.toString())
        val follow = row.findViewById<TextView>(R.id.tv_follow)
        assertEquals(activity.getString(R.string.fans_group_follow), follow.text.toString())

        // No answer is stored for USER/FOLLOW: the stand-in answers 404 and the follow fails.
        follow.performClick()
        assertFalse(follow.isEnabled)
        waitFor { backend.requests().any { it.path == "/USER/FOLLOW" } && follow.isEnabled }
        val body = backend.requests().last { it.path == "/USER/FOLLOW" }.body
        assertTrue(body, body.contains("uid=a1"))
        assertTrue(follow.isEnabled)
        assertEquals(activity.getString(R.string.fans_group_follow), follow.text.toString())

        // A tap on the row opens the group's page of that anchor.
        row.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PersonalFansGroupActivity::class.java.name, started.component!!.className)
        assertEquals("a1", started.getStringExtra(PersonalFansGroupActivity.KEY_ANCHOR_ID))
    }

    @Test
    fun aRestoredListAsksForItsOwnRankType() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        controller.get().supportFragmentManager.beginTransaction()
            .add(android.R.id.content, FansGroupScoreRankFragment.newInstance("a0", "c0", 4)).commitNow()
        fun asked() = backend.requests().filter { it.path == "/Club/clubScoreRank" }
        waitFor { asked().any { it.query.contains("type=4") } }

        // The activity is made again (a rotation): the restored list loads the month rank again.
        val before = asked().size
        controller.recreate()
        waitFor { asked().size > before }
        val query = asked().last().query
        assertTrue(query, query.contains("type=4"))
    }
}
