package com.bralefen.me.anchor.family

import android.os.Looper
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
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

/** The join-family list: asked from the backend with the search term, answered as rows. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class GetJoinFamilyInfoUseCaseTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "Clientanchor/getJoinFamilyInfo.json").apply { parentFile!!.mkdirs() }
                .writeText("""{"errno":0,"errmsg":"","data":{"list":[{"family_id":"f1","logo":"l","name":"Fam","boss_name":"Boss",
                    "agent_list":[{"avatar":"a","name":"Agent","level":3,"uid":"u9"}]},{"family_id":"f2"}]}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Test
    fun tipsThenFirstFamilyThenItsAgents() {
        var result: Either<Failure, List<SealedAnchorFamily>>? = null
        GetJoinFamilyInfoUseCase().execute(GetJoinFamilyService.Param("Fam")) { result = it }
        repeat(500) {
            if (result == null) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        val rows = (result as Either.Right).b
        assertEquals(
            listOf(
                SealedAnchorFamily.Tips,
                SealedAnchorFamily.Family("f1", "l", "Fam", "Boss"),
                SealedAnchorFamily.Agent("a", "Agent", 3, "u9")
            ), rows
        )
        val sent = backend.requests().last { it.path == "/Clientanchor/getJoinFamilyInfo" }.let { it.query ?: it.body }
        assertTrue(sent, sent.split("&").contains("search=Fam"))
    }
}
