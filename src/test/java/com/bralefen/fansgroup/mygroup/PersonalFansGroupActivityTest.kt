package com.bralefen.fansgroup.mygroup

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.bralefen.base.BaseApplication
import com.bralefen.fansgroup.FansGroupFragment
import com.bralefen.fansgroup.R
import com.bralefen.fansgroup.member.MemberFragment
import com.bralefen.fansgroup.vips.FansGroupVipFragment
import com.bralefen.network.HttpClientNative
import com.bralefen.network.HttpConstant
import com.bralefen.standin.BackendStandIn
import com.facebook.drawee.backends.pipeline.Fresco
import java.io.File
import java.net.ServerSocket
import java.net.URI
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The group's page, as the personal center and the rank lists start it: membership, then its tabs. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PersonalFansGroupActivityTest {

    companion object {
        private lateinit var backend: BackendStandIn
        private lateinit var data: File

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            data = Files.createTempDirectory("backend").toFile()
            if (System.getProperty(BackendStandIn.PROPERTY) == null) {
                ServerSocket(0).use { System.setProperty(BackendStandIn.PROPERTY, "http://127.0.0.1:${it.localPort}") }
            }
            backend = BackendStandIn(data, null)
            backend.start(URI.create(HttpConstant.BACKEND).port)
            HttpClientNative.getInstance().client.connectionPool.evictAll()
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            backend.stop()
            HttpClientNative.getInstance().client.connectionPool.evictAll()
        }
    }

    private fun answer(path: String, body: String) {
        File(data, "$path.json").apply { parentFile!!.mkdirs() }.writeText(body)
    }

    private fun waitFor(condition: () -> Boolean) {
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
    }

    @Test
    fun theGroupPageShowsTheMembershipAndOpensTheMemberListAndTheVipSlots() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(RuntimeEnvironment.getApplication())
        answer("Club/getClubInfo", """{"errno":0,"data":{"anchor_uid":"a1","club_id":"c1","club_name":"Stars","member_level":4,"is_member":true}}""")
        answer("Club/memberList", """{"errno":0,"data":{"more":false,"offset":0,"club":{"anchor_uid":"a1","club_id":"c1","club_name":"Stars"},"members":[]}}""")
        answer("Club/Vip/getClubVipList", """{"errno":0,"data":{"clubVipMember":[]}}""")
        val intent = Intent(RuntimeEnvironment.getApplication(), PersonalFansGroupActivity::class.java)
            .putExtra(PersonalFansGroupActivity.KEY_ANCHOR_ID, "a1")
        val activity = Robolectric.buildActivity(PersonalFansGroupActivity::class.java, intent).setup().get()
        val host = activity.supportFragmentManager.fragments.single() as FansGroupFragment
        val pager = host.requireView().findViewById<ViewPager>(R.id.fansgroup_pager)
        waitFor { pager.adapter != null }

        assertEquals("Stars  Lv.4", host.requireView().findViewById<TextView>(R.id.fansgroup_header).text.toString())
        assertEquals(3, pager.adapter!!.count)
        assertEquals("团成员", pager.adapter!!.getPageTitle(1))
        assertTrue(host.tabFragments()[1] is MemberFragment)
        waitFor { backend.requests().any { it.path == "/Club/memberList" } }
        val query = backend.requests().last { it.path == "/Club/memberList" }.query
        assertTrue(query, query.contains("anchor_uid=a1") && query.contains("club_id=c1"))

        pager.currentItem = 2
        waitFor { backend.requests().any { it.path == "/Club/Vip/getClubVipList" } }
        assertTrue(host.tabFragments()[2] is FansGroupVipFragment)
        assertTrue(backend.requests().any { it.path == "/Club/Vip/getClubVipList" })
    }
}
