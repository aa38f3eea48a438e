package com.bralefen.user

import android.app.Application
import android.os.Looper
import com.bralefen.R
import com.bralefen.manager.EventBusManager
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.user.bean.UserBean
import com.bralefen.views.EditTextWithFont
import java.io.File
import org.greenrobot.eventbus.Subscribe
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The nickname and signature editors save through Login/UPDATE_PROFILES, answered by the start's data. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ActivityModifyNickNameTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = TestBackend.start(File("src/test/resources/backend"))
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    private fun waitFor(done: () -> Boolean) = repeat(500) {
        if (!done()) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    class Heard {
        val types = java.util.concurrent.CopyOnWriteArrayList<Int>()

        @Subscribe
        fun onUser(bean: UserBean) {
            types.add(bean.type)
        }
    }

    @Test
    fun savedNicknameIsKeptAndTheEditorCloses() {
        val heard = Heard()
        EventBusManager.getInstance().eventBus.register(heard)
        val activity = Robolectric.buildActivity(ActivityModifyNickName::class.java).setup().get()
        activity.findViewById<EditTextWithFont>(R.id.edit_signture).setText("Bob")
        activity.findViewById<android.view.View>(R.id.tv_complete).performClick()
        waitFor { activity.isFinishing }
        EventBusManager.getInstance().eventBus.unregister(heard)
        assertTrue(activity.isFinishing)
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("Bob", UserUtilsLite.getUserNickname())
        // the profile screens that refresh on a changed profile hear of it (ModifyUserListener)
        assertEquals(listOf(6), heard.types)
    }

    @Test
    fun savedSignatureIsKept() {
        val activity = Robolectric.buildActivity(ActivitySignture::class.java).setup().get()
        activity.findViewById<EditTextWithFont>(R.id.edit_signture).setText("Hello")
        activity.findViewById<android.view.View>(R.id.tv_complete).performClick()
        waitFor { shadowOf(activity).resultCode == android.app.Activity.RESULT_OK }
        // the user's signature, not the session's sign, is what the profile pages show
        assertEquals("Hello", UserUtils.getSignature())
        assertEquals("", UserUtilsLite.getSign())
        assertEquals("profiles={\"signature\":\"Hello\"}", java.net.URLDecoder.decode(backend.requests().last().body, "UTF-8"))
    }
}
