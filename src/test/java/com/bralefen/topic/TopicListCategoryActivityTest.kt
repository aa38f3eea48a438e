package com.bralefen.topic

import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.bralefen.bean.feed.LiveFeed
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

/** A topic tag's list: its first page asks for the tag's category and shows a section title and its feeds. */
@RunWith(RobolectricTestRunner::class)
class TopicListCategoryActivityTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            fun write(path: String, body: String) =
                File(data, path).apply { parentFile!!.mkdirs() }.writeText("""{"errno":0,"errmsg":"","data":$body}""")
            fun live(id: String) = """{"type":1,"author":{"nickname":"n$id"},"feed":{"relateid":"$id","title":"t$id"}}"""
            write("FEED/FEEDS_BY_NAME.json", """{"more":false,"offset":"2","sections":[{"title":"热门","feeds":[${live("f1")},${live("f2")}]},""" +
                """{"title":"最新","feeds":[${live("f3")}]}]}""")
            write("HOME/BANNER.json", """{"cards":[]}""")
            write("TOPIC/TAG_LIST.json", """{"list":[]}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = TestBackend.stop(backend)
    }

    @Test
    fun firstPageShowsTheSectionsOfTheTagsCategory() {
        com.bralefen.utils.ActivityJumpUtils.jumpTopicListCategoryActivity(
            ApplicationProvider.getApplicationContext(), "12", "tag_12", "banner_tag_12", false, false
        )
        val intent = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
        val activity = Robolectric.buildActivity(TopicListCategoryActivity::class.java, intent).setup().visible().get()
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (activity.adapter.dataCount > 0) break
            Thread.sleep(10)
        }

        val request = backend.requests().first { it.path == "/FEED/FEEDS_BY_NAME" }
        assertTrue(request.query, request.query.contains("name=tag_12") && request.query.contains("first=1"))
        assertEquals(5, activity.adapter.dataCount)
        assertEquals(listOf("f1", "f2", "f3"), activity.adapter.category.allFeeds.map { (it as LiveFeed).relateid })
    }
}
