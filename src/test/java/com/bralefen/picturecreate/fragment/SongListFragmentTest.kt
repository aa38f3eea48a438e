package com.bralefen.picturecreate.fragment

import android.app.Application
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The song picker of a picture post lists the songs of feeds/DynamicMusic, each with its singer and length. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SongListFragmentTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "feeds").mkdirs()
            File(data, "feeds/DynamicMusic.json").writeText(
                """{"errno":0,"errmsg":"","data":{"total":2,"offset":2,"more":false,"list":[
                   {"music_id":"m1","name":"晴天","producer":"周杰伦","length":"04:29","avatar":"","url":"","is_favorite":true},
                   {"music_id":"m2","name":"无名曲","producer":"","length":"01:00","avatar":"","url":""}]}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Test
    fun songsAreListedWithSingerAndLength_aHeartTapTakesAFavouriteOut() {
        BaseApplication.init(androidx.test.core.app.ApplicationProvider.getApplicationContext())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = SongListFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val wrapper = fragment.requireView().findViewById<RecyclerListViewWrapper<*, *>>(R.id.song_list_wrapper)
        repeat(500) {
            if ((wrapper.adapter?.dataCount ?: 0) == 0) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        assertEquals(2, wrapper.adapter!!.dataCount)
        val list = wrapper.recyclerView
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("晴天", first.findViewById<TextView>(R.id.Y50).text.toString())
        assertEquals("周杰伦 · 04:29", first.findViewById<TextView>(R.id.u40).text.toString())
        // without a singer only the length is shown
        val second = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("01:00", second.findViewById<TextView>(R.id.u40).text.toString())
        // the heart of a favourite takes it out of the favourites (music_id) and shows it unticked
        val heart = first.findViewById<android.view.View>(R.id.ys)
        assertTrue(heart.isSelected)
        heart.performClick()
        fun removed() = backend.requests().firstOrNull { it.path == "/feeds/DynamicMusicFavorite/remove" }
        repeat(500) {
            if (removed() == null) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        val request = removed()!!
        assertTrue(request.toString(), "${request.query}&${request.body}".split("&").contains("music_id=m1"))
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        assertFalse(list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.ys).isSelected)
    }
}
