package com.bralefen.nearby.square

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.bralefen.main.feed.rlw.PageList
import com.bralefen.main.feed.rlw.PageListType
import com.bralefen.nearby.filter.NearbyContext
import com.bralefen.nearby.filter.NearbyPeopleFilter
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

/**
 * The nearby square's first page puts the permission row, the assistant tip and the random accost
 * before the users; a next page leaves out users already listed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NearbySquareViewModelTest {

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

    private fun answer(users: String) {
        File(data, "Nearby/d.json").apply { parentFile!!.mkdirs() }.writeText(
            """{"errno":0,"errmsg":"","data":{"more":true,"offset":"10","tip_text":"Say hi",
            |"tip":{"tip_show":1},"accost":{"msg_id":3,"msg_content":"Hello"},"list":[$users]}}""".trimMargin())
    }

    @Test
    fun firstPageHeadsTheUsersAndNextPageSkipsListedOnes() {
        answer("""{"uid":"u1","nickname":"Ann","verifiedinfo":{"realname":"Ann Lee"}},{"uid":"u2","nickname":"Bo"}""")
        val viewModel = NearbySquareViewModel(ApplicationProvider.getApplicationContext())
        viewModel.nearbyContext = NearbyContext(NearbyPeopleFilter(2, 0), true)
        viewModel.refresh()

        val first = awaitPage(viewModel, PageListType.REFRESH).data!!
        assertEquals(SealedNearbySquareData.NearbyPermission, first[0])
        assertTrue(first[1] is SealedNearbySquareData.NearbyAccostAssistantTip)
        assertEquals("Say hi", (first[2] as SealedNearbySquareData.NearbyRandomAccost).accostInfo.tips)
        assertEquals(listOf("Ann Lee", "Bo"), first.filterIsInstance<SealedNearbySquareData.NearbySquareItemData>().map { it.nickname })
        assertTrue(backend.requests().any { it.path == "/Nearby/d" })

        answer("""{"uid":"u2","nickname":"Bo"},{"uid":"u3","nickname":"Cy"}""")
        viewModel.loadMore()
        val next = awaitPage(viewModel, PageListType.APPEND).data!!
        assertEquals(listOf("u3"), next.map { (it as SealedNearbySquareData.NearbySquareItemData).uid })
    }

    private fun awaitPage(viewModel: NearbySquareViewModel, type: PageListType): PageList<SealedNearbySquareData> {
        repeat(500) {
            val page = viewModel.getPageList().value
            if (page != null && page.type == type) {
                return page
            }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        throw AssertionError("no $type page")
    }
}
