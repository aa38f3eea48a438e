package com.bralefen.search

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.text.SpannableStringBuilder
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.base.BaseView
import com.bralefen.search.view.SearchSuggestCallback
import com.bralefen.search.view.SearchSuggestView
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The suggestion list under the search box asks the backend for the typed word's suggestions. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SearchSuggestViewTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "SEARCH/SUGGEST.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"result":[{"word":"cat food"},{"word":"big cat"}]}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Test
    fun typedWordListsTheSuggestionsAndABlankOneTellsTheScreen() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = SearchSuggestView(activity, Robolectric.buildAttributeSet().build())
        // Built as the layout inflater builds it: initView runs once inflation is finished.
        BaseView::class.java.getDeclaredMethod("onFinishInflate").apply { isAccessible = true }.invoke(view)
        activity.setContentView(view)
        val heard = mutableListOf<String>()
        view.callback = object : SearchSuggestCallback {
            override fun onKeywordEmpty() { heard += "empty" }
            override fun onSuggestResponse() { heard += "response" }
            override fun onSuggestShown() { heard += "shown" }
            override fun getKeyword() = "cat"
        }

        view.onSearchTextChanged(SpannableStringBuilder("  cat "))
        val list = view.findViewById<RecyclerView>(R.id.suggest_recycler_view)
        fun words(): List<String> {
            list.measure(0, 0); list.layout(0, 0, 1000, 2000)
            return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_search_key).text.toString() }
        }
        repeat(500) {
            if (heard.isEmpty()) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        assertEquals(listOf("cat food", "big cat"), words())
        assertEquals(listOf("response", "shown"), heard)
        val query = backend.requests().last()
        assertTrue(query.path, query.path.endsWith("/SEARCH/SUGGEST"))
        assertTrue(query.body, query.body.split("&").containsAll(listOf("word=cat", "num=10")))

        view.onSearchTextChanged(SpannableStringBuilder("   "))
        assertEquals(listOf("response", "shown", "empty"), heard)
    }
}
