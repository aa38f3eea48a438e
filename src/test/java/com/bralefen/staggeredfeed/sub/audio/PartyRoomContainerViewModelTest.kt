package com.bralefen.staggeredfeed.sub.audio

import com.bralefen.kotlin.Failure
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.standin.TestLooper.idleUntil
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The party room tabs: their categories come from FEED/PARTY_ROOM_CATEGORIES. */
@RunWith(RobolectricTestRunner::class)
class PartyRoomContainerViewModelTest {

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
        fun stopBackend() = backend.stop()
    }

    private fun answer(json: String) =
        File(data, "FEED/PARTY_ROOM_CATEGORIES.json").apply { parentFile!!.mkdirs() }.writeText(json)

    @Test
    fun categoriesAreRequestedAndParsedWithTheirSubCategories() {
        answer(
            """{"errno":0,"errmsg":"","data":{"categories":[""" +
                """{"name":"派对","rank_name":"tag_pr_party","type":"party","sub":[""" +
                """{"name":"唱歌","rank_name":"tag_sing"},{"name":"聊天","rank_name":"tag_chat"}]},""" +
                """{"name":"交友","rank_name":"tag_friends","type":"party"}]}}"""
        )
        val model = PartyRoomContainerViewModel()
        model.requestCategories()
        idleUntil { model.categoriesLiveData.value != null }

        val categories = model.categoriesLiveData.value!!
        assertEquals(listOf("派对", "交友"), categories.map { it.name })
        assertEquals("tag_pr_party", categories[0].rank_name)
        assertEquals(listOf("tag_sing", "tag_chat"), categories[0].sub.map { it.rank_name })
        assertNull(categories[1].sub)
        assertEquals("/FEED/PARTY_ROOM_CATEGORIES", backend.requests().last().path)
    }

    @Test
    fun aRefusedRequestReportsTheServersMessageAndNoCategories() {
        answer("""{"errno":1001,"errmsg":"服务繁忙","data":{}}""")
        val model = PartyRoomContainerViewModel()
        model.requestCategories()
        idleUntil { model.failureLiveData.value != null }

        assertEquals("服务繁忙", (model.failureLiveData.value as Failure.MsgFailure).msg)
        assertNull(model.categoriesLiveData.value)
    }
}
