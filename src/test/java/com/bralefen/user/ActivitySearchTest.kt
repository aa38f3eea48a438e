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

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "SEARCH/SEARCH_USER.json").apply { parentFile!!.mkdirs() }.writeText(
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
    fun typedKeywordFindsUsers() {
        val activity = Robolectric.buildActivity(ActivitySearch::class.java).setup().get()
        val input = activity.findViewById<android.widget.EditText>(R.id.edit_content)!!
        input.setText("bo")
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        val list = activity.findViewById<ListView>(R.id.list_search)!!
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
}
