package com.bralefen.main.nearby.partyroom

import android.app.Application
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.bralefen.base.BaseApplication
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The nearby party rooms: a page of Proom/GET_NEARBY_PARTY_ROOMS under the location request row, the
 * next page from the offset given, rooms already listed dropped, and a tap opens the room.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NearbyPartyRoomFragmentTest {

    companion object {
        private lateinit var backend: BackendStandIn
        private lateinit var data: File

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            data = Files.createTempDirectory("backend").toFile()
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun roomsArePagedWithoutRepeatsAndATapOpensTheRoom() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        File(data, "Proom").mkdirs()
        File(data, "Proom/GET_NEARBY_PARTY_ROOMS.json").writeText(
            """{"errno":0,"errmsg":"","data":{"offset":2,"more":true,"list":[
              {"roomid":"r1","liveid":"l1","title":"夜聊","nickname":"小明","online":3},
              {"roomid":"r2","liveid":"l2","title":"唱歌"}]}}"""
        )
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val activity = controller.get()
        val fragment = NearbyPartyRoomFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val adapter = fragment.listWrapper.adapter as NearbyPartyRoomAdapter
        waitFor { adapter.getFeeds().size == 3 }
        // Without the location permission the request row leads the rooms.
        assertTrue(adapter.getFeeds()[0].isPermissionRequest())
        assertEquals(listOf("r1", "r2"), adapter.getFeeds().drop(1).map { it.relateid })

        // The next page (the same rooms again) comes from offset 2 and adds none.
        fragment.listWrapper.loadMore()
        waitFor { backend.requests().count { it.path == "/Proom/GET_NEARBY_PARTY_ROOMS" } >= 2 }
        waitFor { !fragment.listWrapper.isLoadingMore }
        assertTrue(backend.requests().last { it.path == "/Proom/GET_NEARBY_PARTY_ROOMS" }.query.contains("offset=2"))
        assertEquals(3, adapter.getFeeds().size)

        val list = fragment.listWrapper.recyclerView
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { it is NearbyPartyRoomItemView }
        assertEquals("夜聊", (row as NearbyPartyRoomItemView).titleView.text.toString())
        row.performClick()
        assertNotNull(shadowOf(activity).nextStartedActivity)
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
