package com.bralefen.user.net

import android.app.Application
import android.os.Looper
import com.bralefen.manager.EventBusManager
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpRequest
import com.bralefen.network.Request.ModelRequest
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.user.UserUtilsLite
import com.bralefen.user.bean.UserBean
import com.lidroid.xutils.BaseBean
import java.io.File
import java.nio.file.Files
import java.util.concurrent.atomic.AtomicReference
import org.greenrobot.eventbus.Subscribe
import org.junit.After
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

/** The user requests against the backend stand-in: follow events, errno handling, password answers. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UserNetHelperTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            write(data, "USER/FOLLOW.json", """{"errno":0,"errmsg":"","data":{}}""")
            write(data, "USER/UNFOLLOW.json", """{"errno":1104,"errmsg":"token expired","data":{}}""")
            write(data, "noteRelation/modFriendNote.json", """{"errno":0,"errmsg":"","data":{}}""")
            write(data, "t/modpass.json", """{"errno":0,"errmsg":"","data":{"token":"t2","sign":"s2"}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }

        private fun write(dir: File, path: String, text: String) {
            File(dir, path).apply { parentFile!!.mkdirs() }.writeText(text)
        }
    }

    class Collector {
        val event = AtomicReference<UserBean>()

        @Subscribe
        fun onEvent(bean: UserBean) = event.set(bean)
    }

    private val collector = Collector()

    @Before
    fun register() {
        EventBusManager.getInstance().eventBus.register(collector)
        RuntimeEnvironment.getApplication().getSharedPreferences(UserUtilsLite.PREFS, 0).edit()
            .putString(UserUtilsLite.KEY_UID, "9").putString(UserUtilsLite.KEY_TOKEN, "t1").commit()
    }

    @After
    fun unregister() = EventBusManager.getInstance().eventBus.unregister(collector)

    private fun await(): UserBean {
        repeat(500) {
            collector.event.get()?.let { return it }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return collector.event.get()
    }

    @Test
    fun followPostsTypeThreeForTheUser() {
        UserNetHelper.follow("42", "7")
        val event = await()
        assertEquals(3, event.type)
        assertEquals("42", event.mUserId)
        assertEquals(0, event.errno)
        assertEquals("uid=42&liveid=7", backend.requests().last().body)
    }

    @Test
    fun rejectedTokenSignsTheUserOut() {
        UserNetHelper.unfollow("42")
        val event = await()
        assertEquals(4, event.type)
        assertEquals(1104, event.errno)
        assertEquals("token expired", event.errmsg)
        assertEquals("", UserUtilsLite.getToken())
    }

    @Test
    fun passwordChangeStoresTheNewToken() {
        val request = ModelRequest<BaseBean>(HttpRequest.METHOD_POST,
            "https://" + HttpConstant.HOST + "/t/modpass", ModPasswordListener())
        HttpClient.executeAsync(request)
        val event = await()
        assertEquals(19, event.type)
        assertEquals("t2", UserUtilsLite.getToken())
        assertEquals("s2", UserUtilsLite.getSign())
        assertTrue(com.bralefen.user.UserUtils.hasPassword())
    }

    @Test
    fun remarkChangeGoesToTheServer() {
        val got = AtomicReference<Either<Failure, ModifyUserRemarkResult>>()
        ModifyUserRemarkRequest(ModifyUserRemarkImpl()).execute(ModifyUserRemarkParams("42", "pal")) { got.set(it) }
        repeat(500) {
            if (got.get() == null) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        assertTrue(got.get() is Either.Right)
        val sent = backend.requests().last()
        assertEquals("/noteRelation/modFriendNote", sent.path)
        assertTrue(sent.query, sent.query.contains("fid=42") && sent.query.contains("note=pal"))
    }
}
