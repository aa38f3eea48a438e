package com.bralefen.profile.me.my

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.manager.EventBusManager
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.user.ActivityModifyNickName
import com.bralefen.user.UserUtils
import com.bralefen.user.UserUtilsLite
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The "my info" page: it shows the signed-in user's stored profile, asks the backend for the
 * profile again and shows its photo wall; the gender the server stores ("F") shows as its label; the
 * nickname row opens the nickname editor.
 */
@RunWith(RobolectricTestRunner::class)
class MyInfoFragmentTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "Login/GET_USER_INFO.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"uid":"77","nickname":"小红","wall":["a","b","c"]}}"""
            )
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.stop()
    }

    @After
    fun signOut() {
        UserUtilsLite.accountPrefs()!!.edit().clear().commit()
    }

    @Test
    fun showsTheUsersInfo_theNicknameRowOpensTheNicknameEditor() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        UserUtilsLite.accountPrefs()!!.edit().putString(UserUtilsLite.KEY_UID, "77")
            .putString(UserUtilsLite.KEY_TOKEN, "t").commit()
        UserUtils.setNickname("小红")
        UserUtils.setSignature("你好")
        UserUtils.setLocation("杭州")
        UserUtils.setBirthday("2000-01-02")
        UserUtils.setGender("F")
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, MyInfoFragment.newInstance("77")).commitNow()
        val view = activity.findViewById<View>(R.id.YB).rootView
        val wallCount = view.findViewById<TextView>(R.id.Z80)
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (wallCount.text.isNotEmpty()) break
            Thread.sleep(10)
        }

        assertEquals("小红", view.findViewById<TextView>(R.id.xG).text.toString())
        assertEquals("你好", view.findViewById<TextView>(R.id.YU).text.toString())
        assertEquals("杭州", view.findViewById<TextView>(R.id.zd).text.toString())
        assertEquals("2000-01-02", view.findViewById<TextView>(R.id.Ad).text.toString())
        assertEquals("照片墙", wallCount.text.toString())
        assertEquals("女", view.findViewById<TextView>(R.id.Id).text.toString())

        view.findViewById<View>(R.id.Qd).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ActivityModifyNickName::class.java.name, started.component!!.className)
    }

    /** The page comes back after the user leaves the app and returns: its second start keeps it on the event bus once. */
    @Test
    fun thePageSurvivesLeavingAndComingBack() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val activity = controller.get()
        val page = MyInfoFragment.newInstance("77")
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        controller.pause().stop()
        controller.start().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(EventBusManager.getInstance().getBus().isRegistered(page))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.xG).visibility)
        controller.pause().stop().destroy()
    }
}
