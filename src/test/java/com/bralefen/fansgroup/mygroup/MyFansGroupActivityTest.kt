package com.bralefen.fansgroup.mygroup

import android.app.Application
import android.os.Looper
import com.bralefen.base.BaseApplication
import com.bralefen.fansgroup.MyFansGroupActivity
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.standin.TestViews
import com.facebook.drawee.backends.pipeline.Fresco
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** My fans groups lists every group of the joined list's last page under the user's own group card. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w360dp-h1600dp")
class MyFansGroupActivityTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            fun answer(path: String, json: String) = File(data, "$path.json").apply { parentFile!!.mkdirs() }.writeText(json)
            answer("Club/getClubCard", """{"errno":0,"data":{"club":{"club_id":"c1","anchor_uid":"1001","club_name":"Own","level":3}}}""")
            answer("Club/getMyJoinedClub", """{"errno":0,"time":1766116800,"data":{"more":false,"offset":2,"list":[
                {"uid":"1","club_id":"c2","anchor_uid":"1002","level":5,"expire_time":"2027-01-30 20:00:00","club":{"club_id":"c2","anchor_uid":"1002","club_name":"Alpha","level":3,"anchor_info":{"uid":"1002","nickname":"A"}}},
                {"uid":"1","club_id":"c3","anchor_uid":"1003","level":2,"expire_time":"2027-01-15 20:00:00","club":{"club_id":"c3","anchor_uid":"1003","club_name":"Beta","level":2,"anchor_info":{"uid":"1003","nickname":"B"}}}]}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = TestBackend.stop(backend)
    }

    @Test
    fun bothGroupsOfTheLastPageAreListed() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(RuntimeEnvironment.getApplication())
        val page = Robolectric.buildActivity(MyFansGroupActivity::class.java).setup().get()
        val root = page.window.decorView
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (TestViews.findText(root, "Beta") != null) break
            Thread.sleep(10)
        }

        assertNotNull(TestViews.findText(root, "Alpha"))
        assertNotNull(TestViews.findText(root, "Beta"))
    }
}
