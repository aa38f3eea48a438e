package com.bralefen.bossclub.rank.rankmonth

import android.app.Application
import android.os.Looper
import com.bralefen.bossclub.rank.entity.ProomRankEntity
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import java.util.concurrent.atomic.AtomicReference
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A next page of the month rank drops the rooms the list already shows. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RankMonthUseCaseTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "BossClub/getProomMonthRank.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"more":true,"rankInfo":[
                  {"roomInfo":{"roomId":"1","roomName":"A"},"score":30},
                  {"roomInfo":{"roomId":"2","roomName":"B"},"score":20},
                  {"score":10}]}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Test
    fun roomsAlreadyListedAreDropped() {
        val shown = listOf(
            SealedProomRankMonth.ProomRankMonth(1, "", "A", 30, 0, 1, "1"),
            SealedProomRankMonth.ProomRankMonthTip
        )
        val got = AtomicReference<Either<Failure, ProomRankEntity>>()
        RankMonthUseCase().run(RankMonthParams(shown)) { got.set(it) }
        repeat(500) {
            if (got.get() == null) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        val rows = (got.get() as Either.Right).b.rankInfo!!
        // room 1 is on screen already; a row without a room is kept
        assertEquals(listOf("2", null), rows.map { it.roomInfo?.roomId })
        assertEquals("/BossClub/getProomMonthRank", backend.requests().last().path)
    }
}
