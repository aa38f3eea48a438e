package com.bralefen.profile.ta

import android.app.Activity
import android.os.Looper
import android.view.View
import com.bralefen.R
import com.bralefen.profile.ta.playlist.PersonalPlaylistFragment
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The personal page opens at the tab it is asked for (2: the playlist) and shows the gift wall that the loader hands it. */
@RunWith(RobolectricTestRunner::class)
class PersonalActivityTabsTest {

    @Test
    fun opensAtTheAskedTabWithTheGiftWall() {
        val data = Files.createTempDirectory("backend").toFile()
        File(data, "WALLET/GIFT_WALL_ENTRANCE.json").apply { parentFile!!.mkdirs() }.writeText(
            """{"errno":0,"errmsg":"","data":{"giftWallList":[{"name":"星光","lightNum":3,"totalNum":12}]}}"""
        )
        File(data, "PlayerSong/ORDERABLE_LIST.json").apply { parentFile!!.mkdirs() }.writeText(
            """{"errno":0,"errmsg":"","data":{"offset":1,"more":false,"list":[{"song_id":"s1","song_name":"晴天","duration":269}]}}"""
        )
        val backend = TestBackend.start(data)
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        PersonalActivity.start(caller, "1001", "search", 2)
        val page = Robolectric.buildActivity(PersonalActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
        assertTrue(page.supportFragmentManager.findFragmentById(R.id.fragment_container) is PersonalPlaylistFragment)
        var wall: View? = null
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            wall = find(page.window.decorView, "礼物墙 星光 3/12")
            if (wall != null) break
            Thread.sleep(10)
        }
        TestBackend.stop(backend)
        assertNotNull(wall)
        assertTrue(backend.requests().any { it.path == "/PlayerSong/ORDERABLE_LIST" && it.query?.contains("target_uid=1001") == true })
    }

    private fun find(root: View, text: String): View? =
        ArrayList<View>().also { root.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.firstOrNull { it.isShown }
}
