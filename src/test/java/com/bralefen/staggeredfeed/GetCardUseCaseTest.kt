package com.bralefen.staggeredfeed

import android.app.Application
import android.os.Looper
import com.bralefen.base.BaseApplication
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The staggered feed's banner cards of one position, from the backend through GetCardUseCase. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GetCardUseCaseTest {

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

    @Before
    fun context() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
    }

    private fun answer(body: String) {
        File(data, "HOME/BANNER.json").apply { parentFile!!.mkdirs() }.writeText(body)
    }

    private fun load(useCase: GetCardUseCase, name: String): Either<Failure, Cards> {
        var result: Either<Failure, Cards>? = null
        useCase(name) { result = it }
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            result?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no answer")
    }

    private fun useCase() = GetCardUseCase(GetCardServiceFactoryImpl().get())

    @Test
    fun thePositionsCardsComeWithTheListsSources() {
        answer("""{"errno":0,"data":{"cards":[{"title":"Week star","image":"https://example.invalid/1.png","target":"demoapp://a"},
            {"title":"New","image":"https://example.invalid/2.png","target":"demoapp://b"}]}}""")
        val useCase = useCase().apply {
            firstSource = "hot"
            secondSource = "party"
        }

        val cards = (load(useCase, "party_top") as Either.Right).b

        assertEquals(listOf("Week star", "New"), cards.cardList.map { it.title })
        assertEquals(listOf("hot", "hot"), cards.cardList.map { it.firstSource })
        assertEquals("party", cards.cardList[1].secondSource)
        assertEquals("hot", cards.firstButtonName)
        assertTrue(backend.requests().last { it.path == "/HOME/BANNER" }.query.contains("position=party_top"))
    }

    @Test
    fun aBlankNameAsksNothingAndAReplyWithoutCardsFails() {
        val before = backend.requests().size
        val empty = (load(useCase(), " ") as Either.Right).b
        assertTrue(empty.cardList.isEmpty())
        assertEquals(before, backend.requests().size)

        answer("""{"errno":0,"data":{}}""")
        assertTrue(load(useCase(), "party_top") is Either.Left)
    }
}
