package com.prinono.zego.lianmaipk.view

import android.app.Application
import android.os.Looper
import android.view.View
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.user.ActivitySearch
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The PK search page: a keyword's first page lists the users and rooms found, a later page adds to them, nothing found shows the empty text. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SearchPKResultViewTest {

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

    private fun answer(json: String) {
        val file = File(data, "SEARCH/URL.json")
        file.parentFile!!.mkdirs()
        file.writeText(json)
    }

    private fun waitFor(view: SearchPKResultView) {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (!view.loading) break
            Thread.sleep(25)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aKeywordListsWhatWasFoundAndPagesOn() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(ActivitySearch::class.java).setup().get()
        val view = SearchPKResultView(activity, null)
        view.init()

        answer("""{"errno":0,"errmsg":"","data":{"more":true,"offset":"2",
            "users":[{"uid":"u1","nickname":"主播一"}],"publicrooms":[{"prid":"p1","prname":"房间一"}]}}""")
        view.search("主播", false)
        waitFor(view)
        assertEquals(listOf("u1"), view.users.map { it.uid })
        assertEquals(listOf("p1"), view.anchors.map { it.prid })
        assertTrue(backend.requests().any { it.path == "/SEARCH/URL" && "${it.query}${it.body}".contains("offset=0") })

        answer("""{"errno":0,"errmsg":"","data":{"more":false,"offset":"3","users":[{"uid":"u2","nickname":"主播二"}]}}""")
        `SearchPKResultView$1`(view).onLoadMore()
        waitFor(view)
        assertEquals(listOf("u1", "u2"), view.users.map { it.uid })
        assertTrue(backend.requests().any { it.path == "/SEARCH/URL" && "${it.query}${it.body}".contains("offset=2") })

        answer("""{"errno":0,"errmsg":"","data":{"more":false,"offset":"0","users":[]}}""")
        view.search("无人", false)
        waitFor(view)
        assertEquals(0, view.users.size)
        assertEquals(View.VISIBLE, view.emptyView.visibility)
        assertEquals(activity.getString(R.string.search_pk_result_empty), view.emptyView.text.toString())
    }
}
