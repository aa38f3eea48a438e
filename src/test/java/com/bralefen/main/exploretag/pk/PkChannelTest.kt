package com.bralefen.main.exploretag.pk

import android.os.Bundle
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.rallavel.lib.tabindiactorlib.bean.TitleCategoryBean
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The PK channel lists its category's feeds as PK rows. */
@RunWith(RobolectricTestRunner::class)
class PkChannelTest {
    private lateinit var backend: BackendStandIn

    @Before
    fun start() {
        val data = Files.createTempDirectory("backend").toFile()
        File(data, "FEED/FEEDS_BY_NAME.json").apply { parentFile!!.mkdirs() }.writeText(
            """{"errno":0,"errmsg":"","data":{"offset":"o2","more":false,"sections":[{"title":"PK","feeds":[""" +
                """{"type":1,"author":{"nickname":"小明"},"feed":{"relateid":"r1","image":"http://img.example/a.jpg"}},""" +
                """{"type":1,"author":{"nickname":"阿雅"},"feed":{"relateid":"r2","image":"http://img.example/b.jpg"}}]}]}}"""
        )
        backend = TestBackend.start(data)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun pkChannelShowsTheFeedsOfItsRankAsPkRows() {
        val category = TitleCategoryBean().apply { name = "PK"; rank_name = "tag_pk"; card_name = "" }
        val fragment = ExplorePkFragment.newInstance(Bundle().apply { putParcelable("category", category) }, 0)
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val rows = { fragment.requireView().findViewById<RecyclerListViewWrapper<*, *>>(R.id.recycler_view_wrapper).recyclerView }
        val pkRows = { (0 until rows().childCount).count { rows().getChildAt(it) is PkFeedItemView } }
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (pkRows() >= 2) break
            Thread.sleep(10)
        }

        assertEquals(2, pkRows())
        assertTrue(backend.requests().any { it.path == "/FEED/FEEDS_BY_NAME" && (it.query ?: "").contains("tag_pk") })
        controller.pause().stop().destroy()
    }
}
