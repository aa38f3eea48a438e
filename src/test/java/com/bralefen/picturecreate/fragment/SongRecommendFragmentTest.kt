package com.bralefen.picturecreate.fragment

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.picturecreate.MediaEffectActivity
import com.bralefen.picturecreate.PhotoSelectManager
import com.bralefen.picturecreate.manager.PhotoItem
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The effect screen's song button opens the song sheet, fully expanded; a song taken from its list becomes the post's song. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SongRecommendFragmentTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "feeds").mkdirs()
            File(data, "feeds/DynamicMusic.json").writeText(
                """{"errno":0,"errmsg":"","data":{"total":1,"offset":1,"more":false,"list":[
                   {"music_id":"m1","name":"晴天","producer":"周杰伦","length":"04:29","avatar":"","url":""}]}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @After
    fun tearDown() {
        PhotoSelectManager.getInstance().clear()
        PhotoSelectManager.getInstance().setSelectedSong(null)
    }

    @Test
    fun theSongButtonOpensTheSheetAndATakenSongBecomesThePostsSong() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        PhotoSelectManager.getInstance().select(PhotoItem(0, "p1", "p1.jpg", null, "bucket", 0L).apply {
            path = "/tmp/p1.jpg"
            copyPath = path
        })
        val activity = Robolectric.buildActivity(MediaEffectActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.ll_song_picker).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("SongRecommendFragment") as SongRecommendFragment
        // a BaseBottomFragment sheet opens fully expanded and skips the half-way state
        val behavior = (sheet.dialog as BottomSheetDialog).behavior
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, behavior.state)
        assertTrue(behavior.skipCollapsed)
        val tabs = sheet.requireView().findViewById<TabLayout>(R.id.qW)
        assertEquals(listOf("推荐", "收藏"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        fun songs() = sheet.childFragmentManager.fragments.filterIsInstance<SongListFragment>()
            .firstOrNull { it.arguments?.getBoolean("key_is_favorite") == false }?.getWrapper()
        repeat(500) {
            if ((songs()?.adapter?.dataCount ?: 0) == 0) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        val list = songs()!!.recyclerView
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("晴天", row.findViewById<TextView>(R.id.Y50).text.toString())
        row.findViewById<View>(R.id.N80).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("晴天", activity.findViewById<TextView>(R.id.tv_song_name).text.toString())
        assertEquals("晴天", PhotoSelectManager.getInstance().getSavedSong()!!.name)
        assertNull(activity.supportFragmentManager.findFragmentByTag("SongRecommendFragment"))
    }

    @Test
    fun aClosedSheetLeavesNoSongPagesOnTheEffectScreen() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        PhotoSelectManager.getInstance().select(PhotoItem(0, "p1", "p1.jpg", null, "bucket", 0L).apply {
            path = "/tmp/p1.jpg"
            copyPath = path
        })
        val activity = Robolectric.buildActivity(MediaEffectActivity::class.java).setup().get()
        repeat(2) {
            activity.findViewById<View>(R.id.ll_song_picker).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            (activity.supportFragmentManager.findFragmentByTag("SongRecommendFragment") as SongRecommendFragment).dismiss()
            shadowOf(Looper.getMainLooper()).idle()
        }

        assertEquals(emptyList<SongListFragment>(), activity.supportFragmentManager.fragments.filterIsInstance<SongListFragment>())
    }
}
