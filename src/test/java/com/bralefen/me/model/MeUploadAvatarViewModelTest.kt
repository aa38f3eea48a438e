package com.bralefen.me.model

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.standin.TestLooper.idleUntil
import com.bralefen.user.UserUtils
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

/** The me page's avatar: the new picture shows at once, then the profile's pending-audit avatar wins. */
@RunWith(RobolectricTestRunner::class)
class MeUploadAvatarViewModelTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "Login/GET_USER_INFO.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"uid":"7","nickname":"小红","avatar_l":"old.png",""" +
                    """"avatar_d_audit_l":"audit.png","avatar_d_audit_status":121}}"""
            )
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.stop()
    }

    @Test
    fun refreshShowsTheNewAvatarThenTheProfilesAuditAvatar() {
        val model = MeUploadAvatarViewModel(ApplicationProvider.getApplicationContext())

        model.refreshAvatar("new.png", null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("new.png", model.staticAvatarFlow.value)

        idleUntil { model.dynamicAvatarAuditFlow.value }
        assertEquals("audit.png", model.staticAvatarFlow.value)
        assertTrue(model.dynamicAvatarAuditFlow.value)
        assertEquals("小红", UserUtils.getUserNickname())
        assertTrue(backend.requests().any { it.path == "/Login/GET_USER_INFO" })
    }
}
