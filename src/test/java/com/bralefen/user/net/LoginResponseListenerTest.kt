package com.bralefen.user.net

import android.app.Application
import android.content.Context
import com.bralefen.bean.AuchorMeBean
import com.bralefen.manager.DbManager
import com.bralefen.manager.EventBusManager
import com.bralefen.user.UserUtils
import com.bralefen.user.UserUtilsLite
import com.bralefen.user.bean.UserBean
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** A mobile login's answer replaces the stored account, keeps the login record and tells the bus. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoginResponseListenerTest {

    private val posted = mutableListOf<UserBean>()

    @Subscribe
    fun onUser(bean: UserBean) {
        posted.add(bean)
    }

    @Test
    fun loginStoresTheNewAccountAfterClearingTheOld() {
        val context = RuntimeEnvironment.getApplication()
        // A finished login starts the message sessions, which read the local database.
        DbManager.init(context)
        UserUtilsLite.accountPrefs()!!.edit().putString("old_key", "old").commit()
        val answer = AuchorMeBean().apply { uid = "42"; token = "tok"; nickname = "n"; isnew = true }
        EventBusManager.getInstance().eventBus.register(this)
        try {
            LoginResponseListener(UserRequestLoginParams(mobile = "13800000000", mbcode = "86", loginType = 1))
                .onAsyncResponse(answer)
        } finally {
            EventBusManager.getInstance().eventBus.unregister(this)
        }
        val prefs = UserUtilsLite.accountPrefs()!!
        assertTrue(!prefs.contains("old_key"))
        assertEquals("42", UserUtilsLite.getUserId())
        assertEquals("tok", UserUtilsLite.getToken())
        assertEquals("mobile", UserUtils.getSource())
        assertTrue(UserUtils.isNew())
        val records = context.getSharedPreferences("login_user_record", Context.MODE_PRIVATE).getString("records", "")!!
        assertTrue(records.contains("13800000000"))
        assertEquals(15, posted.single().type)
    }
}
