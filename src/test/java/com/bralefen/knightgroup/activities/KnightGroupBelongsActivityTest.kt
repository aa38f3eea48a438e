package com.bralefen.knightgroup.activities

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.bralefen.R
import com.bralefen.main.MainActivity
import com.bralefen.profile.me.MeFragmentNew
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Once the user info batch names the user's club, the me tab's knight group row opens the user's own club page. */
@RunWith(RobolectricTestRunner::class)
class KnightGroupBelongsActivityTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            fun answer(path: String, json: String) =
                File(data, "$path.json").apply { parentFile!!.mkdirs() }.writeText(json)
            answer("Login/USER_INFO", """{"errno":0,"errmsg":"","data":{"uid":"77","nickname":"小红"}}""")
            answer("KnightGroup/myClubInfo", """{"errno":0,"errmsg":"","data":{"clubInfo":{"clubId":9,"clubName":"星河团"}}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = TestBackend.stop(backend)
    }

    @Test
    fun withAClubTheKnightGroupRowOpensTheUsersClub() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.switchToTab(3)
        val row = (main.getCurrentFragment() as MeFragmentNew).requireView().findViewById<View>(R.id.knight_group)
        repeat(500) {
            if (row.findViewById<View>(R.id.knight_group_level).visibility != View.VISIBLE) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        row.performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(KnightGroupBelongsActivity::class.java.name, intent.component!!.className)
        val page = Robolectric.buildActivity(KnightGroupBelongsActivity::class.java, intent).setup().get()
        assertEquals("我的守护团", page.findViewById<TextView>(R.id.b10).text.toString())
    }
}
