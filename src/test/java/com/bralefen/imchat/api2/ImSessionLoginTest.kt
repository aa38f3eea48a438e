package com.bralefen.imchat.api2

import android.app.Application
import com.bralefen.base.BaseApplication
import com.bralefen.bean.AuchorMeBean
import com.bralefen.manager.DbManager
import com.bralefen.user.net.LoginResponseListener
import com.bralefen.user.net.UserRequestLoginParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** A finished sign-in starts the signed-in user's message sessions (the message tab's lists). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ImSessionLoginTest {

    @Test
    fun signInStartsTheUsersMessageSessions() {
        val app = RuntimeEnvironment.getApplication()
        DbManager.init(app)
        BaseApplication.init(app)
        val answer = AuchorMeBean().apply { uid = "702"; token = "tok702"; nickname = "m" }
        LoginResponseListener(UserRequestLoginParams(mobile = "13900000000", mbcode = "86", loginType = 0))
            .onAsyncResponse(answer)
        assertTrue(ImSessionManager.isLoggedIn)
        assertEquals("702", ImSessionManager.currentUid.value)
        assertNotNull(ImSessionManager.allSessionFlow)
    }
}
