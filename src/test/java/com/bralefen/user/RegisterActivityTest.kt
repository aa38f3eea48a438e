package com.bralefen.user

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.mytask.MyTaskCheckinFragment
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The phone page that the check-in page's bind dialog opens (type 1): it asks a code for the typed number, and signing in with it binds the phone. */
@RunWith(RobolectricTestRunner::class)
class RegisterActivityTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            fun answer(path: String, json: String) = File(data, "$path.json").apply { parentFile!!.mkdirs() }.writeText(json)
            answer("checkin/info", """{"errno":0,"errmsg":"","data":{"cycledays":1,"today":true,"totaldays":5,"openGift":false,"time":1000000,"rewardlist":[]}}""")
            answer("Login/MOBILE_CODE", """{"errno":0,"errmsg":"","data":{}}""")
            answer("Login/MOBILE_LOGIN", """{"errno":0,"errmsg":"","data":{"uid":"9","token":"t9"}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = TestBackend.stop(backend)
    }

    private fun waitFor(done: () -> Boolean) = repeat(500) {
        if (!done()) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun bindDialogOpensThePhonePageWhoseSignInBindsThePhone() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = MyTaskCheckinFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val missedGift = fragment.requireView().findViewById<View>(R.id.miss_giftbag_layout)
        waitFor { missedGift.visibility == View.VISIBLE }
        missedGift.performClick()
        val found = ArrayList<View>()
        ShadowDialog.getLatestDialog().window!!.decorView.findViewsWithText(found, "立即绑定", View.FIND_VIEWS_WITH_TEXT)
        found.single().performClick()

        val intent = shadowOf(host).nextStartedActivity
        assertEquals(RegisterActivity::class.java.name, intent.component!!.className)
        assertEquals(1, intent.getIntExtra("type", 0))
        val page = Robolectric.buildActivity(RegisterActivity::class.java, intent).setup().get()
        page.findViewById<EditText>(R.id.edit_mobile).setText("13800000000")
        page.findViewById<View>(R.id.btn_code).performClick()
        waitFor { ShadowToast.getLatestToast() != null }
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast())
        assertEquals("mobile=13800000000", backend.requests().last { it.path == "/Login/MOBILE_CODE" }.body)

        // Signed in with the phone, the account has it bound: the missed gift bag now opens.
        page.findViewById<EditText>(R.id.edit_code).setText("123456")
        page.findViewById<View>(R.id.login).performClick()
        waitFor { page.isFinishing }
        missedGift.performClick()
        waitFor { backend.requests().any { it.path == "/checkin/opengift" } }
        assertTrue(backend.requests().any { it.path == "/checkin/opengift" })
    }
}
