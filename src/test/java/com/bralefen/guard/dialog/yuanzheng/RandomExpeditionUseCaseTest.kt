package com.bralefen.guard.dialog.yuanzheng

import android.app.Application
import android.os.Looper
import com.bralefen.base.BaseApplication
import com.bralefen.guard.dialog.yuanzheng.bean.RandomExpeditionEntity
import com.bralefen.guard.dialog.yuanzheng.bean.RandomExpeditionInvadeMessage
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
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The random expedition of an anchor over VirtualGuardNet: its offers and its invasion messages. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RandomExpeditionUseCaseTest {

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

        private fun answer(name: String, text: String) {
            File(data, "VirtualPK/$name.json").apply { parentFile!!.mkdirs() }.writeText(text)
        }
    }

    @Before
    fun context() = BaseApplication.init(RuntimeEnvironment.getApplication())

    private fun <T> await(got: AtomicReference<T>): T {
        repeat(500) {
            got.get()?.let { return it }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return got.get()
    }

    @Test
    fun offersBecomeConfigsWithTheirRewards() {
        answer("RANDOM_EXPEDITION", """{"errno":0,"errmsg":"","data":{"invade":false,
            "invadePayConfigList":[{"id":"o1","name":"Small","topImage":"top.png","amount":100,"invadeNum":3,
            "showRewardList":[{"icon":"i.png","name":"Badge"}]}]}}""")
        val useCase = RandomExpeditionUseCase("u1", "a1")
        val got = AtomicReference<Either<Failure, RandomExpeditionEntity>>()
        useCase.run(null) { got.set(it) }
        assertTrue(await(got) is Either.Right)
        val config = useCase.configs.single()
        assertEquals("o1", config.id)
        assertEquals(100, config.amount)
        assertEquals(3, config.invadeNum)
        assertEquals(RandomExpeditionRewardInfo("i.png", "Badge", ""), config.awardInfo.single())
        val query = backend.requests().last { it.path == "/VirtualPK/RANDOM_EXPEDITION" }.query
        assertTrue(query, query.contains("uid=u1") && query.contains("author=a1"))
    }

    @Test
    fun invasionMessagesAreListedInOrder() {
        answer("INVADE_MESSAGE", """{"errno":0,"errmsg":"","data":{"currentNum":2,"invadeNum":5,"endInvade":false,
            "invadeMessageList":[{"level":1,"message":"first","time":"10:00","timestamp":"1"},
                                 {"level":2,"message":"second","time":"10:01","timestamp":"2"}]}}""")
        val got = AtomicReference<Either<Failure, RandomExpeditionInvadeMessage>>()
        RandomExpeditionOnGongUseCase().run(RandomExpeditionOnGongParams("a1")) { got.set(it) }
        val message = (await(got) as Either.Right).b
        assertEquals(listOf("first", "second"), message.onGongingMessageList.map { it.message })
        assertEquals(2, message.currentNum)
    }
}
