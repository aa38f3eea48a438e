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

/** The search screen searches users by the typed keyword and lists them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ActivitySearchTest {

    companion object {
        private lateinit var backend: BackendStandIn
        private lateinit var data: File

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            data = Files.createTempDirectory("backend").toFile()
            answer("""[{"uid":5,"nickname":"Bo"},{"uid":7,"nickname":"Cy"}]""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }

        private fun answer(users: String) =
            File(data, "SEARCH/SEARCH_USER.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"users":$users}}""")
    }

    private fun search(keyword: String): ListView {
        val activity = Robolectric.buildActivity(ActivitySearch::class.java).setup().get()
        val input = activity.findViewById<android.widget.EditText>(R.id.edit_content)!!
        input.setText(keyword)
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        return activity.findViewById(R.id.list_search)!!
    }

    @Test
    fun typedKeywordFindsUsers() {
        answer("""[{"uid":5,"nickname":"Bo"},{"uid":7,"nickname":"Cy"}]""")
        val list = search("bo")
        fun names() = (0 until list.adapter.count).mapNotNull { (list.adapter.getItem(it) as? FocusItem)?.user?.nickname }
        repeat(500) {
            if (names().isEmpty()) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        assertEquals(listOf("Bo", "Cy"), names())
        val request = backend.requests().last()
        assertEquals("POST", request.method)
        assertEquals(true, request.body.split("&").contains("keyword=bo"))
    }

    /** A search that finds nobody shows the list's empty message in place of rows. */
    @Test
    fun searchFindingNobodyShowsEmptyMessage() {
        answer("[]")
        val list = search("zz")
        fun shown() = (0 until list.adapter.count).map { (list.adapter.getItem(it) as FocusItem).type }
        repeat(500) {
            if (shown() != listOf(FocusItem.TYPE_EMPTY)) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        val row = list.adapter.getView(0, null, list) as android.widget.TextView
        assertEquals(list.context.getString(R.string.user_list_empty), row.text.toString())
    }
}
