package com.bralefen.hot.tangram

import android.os.Looper
import com.bralefen.home.notlike.PostNotLikeServiceImpl
import com.bralefen.home.notlike.PostNotLikeUseCase
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.json.JSONArray
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The tangram hot page's next page: the rows of its first group go to the list, the lives of every group are kept. */
@RunWith(RobolectricTestRunner::class)
class PresenterImplTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            fun live(id: String) = """{"feed_type":1,"author":{"uid":"u$id"},"feed":{"relateid":"$id"}}"""
            File(data, "FEED/TANGRAM_HOT.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"cursor":"c2","more":true,"data":[""" +
                    """{"items":[${live("t1")},{"feed_type":13,"image":"i.png","target":"t"}]},{"items":[${live("t2")}]}]}}"""
            )
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = TestBackend.stop(backend)
    }

    @Test
    fun loadMoreHandsTheFirstGroupsRowsAndKeepsEveryLive() {
        val presenter = PresenterImpl(GetTangramHotUseCase(), GetTemplateUseCase(), PostNotLikeUseCase(PostNotLikeServiceImpl))
        presenter.bind("热门", "tag_tangram", "banner_hot", "热门")
        var rows: JSONArray? = null
        var more: Boolean? = null
        presenter.loadMore { r, m -> rows = r; more = m }
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (more != null) break
            Thread.sleep(10)
        }

        assertEquals(2, rows!!.length())
        assertTrue(more!!)
        assertEquals(setOf("t1", "t2"), presenter.feeds.keys)
        val request = backend.requests().first { it.path == "/FEED/TANGRAM_HOT" }
        assertTrue(request.query, request.query.contains("name=tag_tangram") && request.query.contains("banner_name=banner_hot"))
    }
}
