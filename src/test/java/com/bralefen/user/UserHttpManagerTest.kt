package com.bralefen.user

import android.app.Application
import android.os.Looper
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.AuchorMeBean
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The signed-in user's profile comes from the server and is kept in the account. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UserHttpManagerTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "Login/GET_USER_INFO.json").apply { parentFile!!.mkdirs() }
                .writeText("""{"errno":0,"errmsg":"","data":{"uid":"9","nickname":"Ann","level":7}}""")
            File(data, "Login/USER_INFO.json")
                .writeText("""{"errno":0,"errmsg":"","data":{"uid":"5","nickname":"Bo"}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Test
    fun myInfoIsKeptAndHandedOn() {
        RuntimeEnvironment.getApplication().getSharedPreferences(UserUtilsLite.PREFS, 0).edit()
            .putString(UserUtilsLite.KEY_UID, "9").putString(UserUtilsLite.KEY_TOKEN, "t1").commit()
        var got: AuchorMeBean? = null
        UserHttpManager.getInstance().requestAnchorMe(object : ModelRequestListener<AuchorMeBean> {
            override fun onAsyncResponse(bean: AuchorMeBean?) {}
            override fun onFailure(e: HttpError?, errno: Int, msg: String?, bean: AuchorMeBean?) {}
            override fun onResponse(bean: AuchorMeBean?) { got = bean }
        })
        repeat(500) {
            if (got == null) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        assertEquals("Ann", got!!.nickname)
        assertEquals("Ann", UserUtilsLite.getUserNickname())
        assertEquals(7, UserUtilsLite.getUserLevel())
        assertEquals("POST /Login/GET_USER_INFO", backend.requests().last().let { "${it.method} ${it.path}" })
    }

    /** Another user's profile goes to Login/USER_INFO with the uid posted, as the profile loaders send it. */
    @Test
    fun otherUsersInfoPostsTheUid() {
        var got: AuchorBean? = null
        UserHttpManager.getInstance().getUserInfo("5", true, object : ModelRequestListener<AuchorBean> {
            override fun onAsyncResponse(bean: AuchorBean?) {}
            override fun onFailure(e: HttpError?, errno: Int, msg: String?, bean: AuchorBean?) {}
            override fun onResponse(bean: AuchorBean?) { got = bean }
        })
        repeat(500) {
            if (got == null) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        assertEquals("Bo", got!!.nickname)
        val request = backend.requests().last()
        assertEquals("POST /Login/USER_INFO", "${request.method} ${request.path}")
        assertTrue(request.body, request.body.split("&").contains("uid=5"))
    }
}
