package com.bralefen.fansgroup.mine

import android.app.Application
import android.os.Looper
import com.bralefen.bean.FeedListWrapper
import com.bralefen.fansgroup.mine.service.GetFansGroupOfMineServiceImpl
import com.bralefen.fansgroup.mine.usecase.GetFansGroupOfMineParams
import com.bralefen.fansgroup.mine.usecase.GetFansGroupOfMineUseCase
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import java.util.concurrent.atomic.AtomicReference
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The first page of "my fans groups": money header, expiry title, then the joined groups. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GetFansGroupOfMineUseCaseTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "Club/getMyJoinedClubV2.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"more":true,"offset":20,"is_have_expired":true,"list":[
                  {"club_id":"c1","anchor_uid":"a1","level":4,"expire_time":"2030-01-01 00:00:00",
                   "club":{"club_id":"c1","club_name":"Tigers","club_logo":"L","level":4,"anchor_info":{"uid":"a1","nickname":"Ann"}}},
                  {"club_id":"c2","anchor_uid":"a2","level":2,"expire_time":"someday",
                   "club":{"club_id":"c2","club_name":"Lions","level":2,"anchor_info":{"uid":"a2","nickname":"Bo"}}}]}}"""
            )
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Test
    fun firstPageHasHeaderTitleAndTheParsableGroups() {
        val got = AtomicReference<Either<Failure, FeedListWrapper<List<FansGroupOfMineListItem>>>>()
        GetFansGroupOfMineUseCase(GetFansGroupOfMineServiceImpl())
            .run(GetFansGroupOfMineParams(0, 20, 100L, 3, true, false)) { got.set(it) }
        repeat(500) {
            if (got.get() == null) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        val page = (got.get() as Either.Right).b
        assertEquals(true, page.more)
        assertEquals("20", page.offset)
        val items = page.data
        assertTrue(items[0] is GroupMoneyItem)
        assertEquals(GroupTitleHolder(true), items[1])
        // The group whose expiry time does not parse is left out.
        assertEquals(3, items.size)
        val group = items[2] as GroupItem
        assertEquals("a1", group.getAnchorId())
        assertEquals("Tigers", group.getGroupName())
        assertTrue(backend.requests().last().query.contains("start=0"))
    }
}
