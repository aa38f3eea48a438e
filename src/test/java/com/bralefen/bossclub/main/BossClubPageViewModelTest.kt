package com.bralefen.bossclub.main

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.bralefen.bossclub.bottom.InActiveBottom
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The club page asks getPageClubInfo for the room and builds its title, tabs and bottom bar. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BossClubPageViewModelTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "BossClub/getPageClubInfo.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"roomName":"Room","roomIcon":"icon","clubName":"Tigers",
                  "memberNum":12,"rankNum":"3","isAuthor":false,"isMember":true,"isActive":false,
                  "clubLevelData":{"level":2,"scoreLeft":40,"scoreRight":100},
                  "memberInfo":{"isActive":false,"unSendGiftDay":4,"userInfo":{"nickname":"Bo","avatar":"a"},
                    "memberLevelData":{"level":3,"name":"Gold","score":70,"nextScore":50}},
                  "groupData":{"gid":9,"gname":"G","isApply":true}}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Test
    fun inactiveMemberGetsJoinedTitleMemberTabsAndInactiveBottom() {
        val room = RoomInfo("77", "Room", "icon", "c1", false)
        val model = BossClubPageViewModel(room, ApplicationProvider.getApplicationContext())
        model.pagers.observeForever { }
        model.bottomInfo.observeForever { }
        model.pageState.observeForever { }
        model.load()
        repeat(500) {
            if (model.pageState.value != PageStateSwitcher.PageState.CONTENT) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        assertEquals(PageStateSwitcher.PageState.CONTENT, model.pageState.value)
        val info = model.pageInfo.value!!
        assertTrue(info.clubTitle is TitleJoined)
        assertEquals(BossClubScoreInfo(2, 40, 100), info.clubTitle.scoreInfo)
        assertEquals(GroupChat(GroupChat.STATUS_APPLIED, 9, null), info.groupChat)
        // a member sees the task and anchor-wish tabs, no privilege tab
        assertEquals(listOf(TaskTab(room, "UserJoined", false), AnchorWishTab(room, "UserJoined")), model.pagers.value!!.tabs)
        val bottom = model.bottomInfo.value as InActiveBottom
        assertEquals(4L, bottom.unSendGiftDay)
        assertEquals(0L, bottom.exp) // a passed level threshold is not a negative distance
        assertEquals("Gold", bottom.label.name)
        assertEquals("/BossClub/getPageClubInfo", backend.requests().last().path)
        assertTrue(backend.requests().last().body.contains("77"))
    }
}
