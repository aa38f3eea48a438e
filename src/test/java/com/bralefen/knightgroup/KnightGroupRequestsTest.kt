package com.bralefen.knightgroup

import android.app.Application
import android.os.Looper
import com.bralefen.base.BaseApplication
import com.bralefen.knightgroup.bean.KnightApplyBean
import com.bralefen.knightgroup.dataloader.KnightGroupApplyListDataLoader
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import java.util.concurrent.atomic.AtomicReference
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The knight-group requests of NetManagerUtils through the list loaders that use them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class KnightGroupRequestsTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "KnightGroup/applyList.json").apply { parentFile!!.mkdirs() }
                .writeText("""{"errno":0,"errmsg":"","data":{"offset":30,"more":true,"list":[{"id":5}]}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Before
    fun context() = BaseApplication.init(RuntimeEnvironment.getApplication())

    @Test
    fun applyListPageComesBackWithItsCursor() {
        val page = AtomicReference<Pair<KnightApplyBean?, Boolean>>()
        KnightGroupApplyListDataLoader(7).onRefresh(object : RecyclerListViewWrapper.RefreshCallback<KnightApplyBean, KnightApplyBean> {
            override fun onRefreshResult(data: KnightApplyBean?, success: Boolean, hasMore: Boolean) = page.set(data to hasMore)
            override fun onLoadMoreResult(data: KnightApplyBean?, success: Boolean, hasMore: Boolean) {}
        }, false)
        repeat(500) {
            if (page.get() == null) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        val (bean, hasMore) = page.get()
        assertEquals(30, bean!!.offset)
        assertEquals(1, bean.list.size)
        assertTrue(hasMore)
        val query = backend.requests().last { it.path == "/KnightGroup/applyList" }.query
        assertTrue(query, query.contains("group_id=7") && query.contains("offset=0") && query.contains("limit=30"))
        // The common parameters are appended once.
        assertEquals(query, 1, Regex("platform=android").findAll(query).count())
    }
}
