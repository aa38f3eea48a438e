package com.bralefen.search.fragment

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.views.nicenumber.UidView
import java.io.File
import java.nio.file.Files
import org.junit.After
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

/** The full user list of a search: a keyword asks SEARCH/USER_SEARCH and each user found is a row. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MoreUserFragmentTest {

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

    private fun answer(users: String) =
        File(data, "SEARCH/USER_SEARCH.json").apply { parentFile!!.mkdirs() }
            .writeText("""{"errno":0,"errmsg":"","data":{"users":$users}}""")

    private fun waitFor(done: () -> Boolean) = repeat(500) {
        if (!done()) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private var opened: org.robolectric.android.controller.ActivityController<FragmentActivity>? = null

    @After
    fun close() {
        // the rows' compose views stop with their window
        opened?.pause()?.stop()?.destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun search(keyword: String): Pair<MoreUserFragment, RecyclerView> {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        opened = controller
        val activity = controller.get()
        val fragment = MoreUserFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        fragment.onKeywordChanged(keyword)
        return fragment to list
    }

    @Test
    fun keywordShowsTheUsersFound() {
        answer("""[{"uid":"5","nickname":"Bob","followers":12,"display_uid":"8888"},{"uid":"6","nickname":"Bea","followers":3}]""")
        val (_, list) = search("b")
        waitFor { (list.adapter?.itemCount ?: 0) == 2 }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)

        val first = list.findViewHolderForAdapterPosition(0) as SearchUserViewHolder
        assertEquals("Bob", first.nameView.text.toString())
        assertEquals("粉丝 12", first.fansView.text.toString())
        assertEquals(View.VISIBLE, first.itemView.findViewById<UidView>(R.id.Pa0).visibility)
        assertEquals("Bea", (list.findViewHolderForAdapterPosition(1) as SearchUserViewHolder).nameView.text.toString())
        assertTrue(backend.requests().last { it.path == "/SEARCH/USER_SEARCH" }.body.split("&").containsAll(listOf("keyword=b", "live=0")))
    }

    @Test
    fun noUserFoundHidesTheListAndAFollowCountsOnce() {
        answer("[]")
        val (fragment, list) = search("zz")
        waitFor { !fragment.loading }
        waitFor { list.visibility == View.GONE }
        assertEquals(View.GONE, list.visibility)

        answer("""[{"uid":"7","nickname":"Cy","followers":1}]""")
        fragment.onKeywordChanged("cy")
        waitFor { (list.adapter?.itemCount ?: 0) == 1 }
        assertEquals(View.VISIBLE, list.visibility)
        fragment.updateFollowed(" 7", true)
        fragment.updateFollowed("7", true)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        assertEquals("粉丝 2", (list.findViewHolderForAdapterPosition(0) as SearchUserViewHolder).fansView.text.toString())
    }
}
