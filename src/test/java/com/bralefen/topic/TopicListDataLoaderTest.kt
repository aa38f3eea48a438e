package com.bralefen.topic

import android.app.Application
import android.os.Looper
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.topic.model.category.CategoryBean
import java.io.File
import java.nio.file.Files
import java.util.concurrent.atomic.AtomicReference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A topic page loads its category, card and tags together from the backend, and pages on from the offset. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TopicListDataLoaderTest {
    private lateinit var backend: BackendStandIn
    private lateinit var data: File

    @Before
    fun start() {
        data = Files.createTempDirectory("backend").toFile()
        write("FEED/FEEDS_BY_NAME.json", """{"errno":0,"errmsg":"","data":{"offset":"o2","more":true,"sections":[{"title":"first","setting":{"show_style":"grid"},"feeds":[]}]}}""")
        write("HOME/BANNER.json", """{"errno":0,"errmsg":"","data":{"cards":[]}}""")
        backend = TestBackend.start(data)
    }

    @After
    fun stop() = backend.stop()

    private fun write(path: String, text: String) {
        File(data, path).apply { parentFile!!.mkdirs() }.writeText(text)
    }

    private class Result<T>(val data: T?, val success: Boolean)

    private fun <T> await(ref: AtomicReference<T>): T {
        repeat(500) {
            if (ref.get() != null) return ref.get()
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return ref.get()
    }

    private fun callback(refresh: AtomicReference<Result<CategoryBeanWithCardOrTags>>, more: AtomicReference<Result<CategoryBean>>) =
        object : RecyclerListViewWrapper.RefreshCallback<CategoryBeanWithCardOrTags, CategoryBean> {
            override fun onRefreshResult(d: CategoryBeanWithCardOrTags?, success: Boolean, hasMore: Boolean) = refresh.set(Result(d, success))
            override fun onLoadMoreResult(d: CategoryBean?, success: Boolean, hasMore: Boolean) = more.set(Result(d, success))
        }

    @Test
    fun refreshParsesTheSectionsAndLoadMoreSendsTheOffset() {
        write("TOPIC/TAG_LIST.json", """{"errno":0,"errmsg":"","data":{"list":[]}}""")
        val refresh = AtomicReference<Result<CategoryBeanWithCardOrTags>>()
        val more = AtomicReference<Result<CategoryBean>>()
        val loader = TopicListDataLoader("42", false, true, "topic_top", null)
        loader.onRefresh(callback(refresh, more), true)
        val page = await(refresh)
        assertTrue(page.success)
        val section = page.data!!.categoryBean.sections[0]
        assertEquals("first", section.title)
        assertTrue(section.setting.isGrid)

        loader.onLoadMore(callback(refresh, more))
        assertTrue(await(more).success)
        val sent = backend.requests().last { it.path.endsWith("/FEED/FEEDS_BY_NAME") }
        assertTrue(sent.query, sent.query.contains("offset=o2") && sent.query.contains("name=42"))
    }

    @Test
    fun oneFailedRequestFailsTheWholeRefresh() {
        // TOPIC/TAG_LIST has no answer: the category and card loaded, yet the refresh fails.
        val refresh = AtomicReference<Result<CategoryBeanWithCardOrTags>>()
        TopicListDataLoader("42", false, true, "topic_top", null).onRefresh(callback(refresh, AtomicReference()), false)
        assertFalse(await(refresh).success)
    }
}
