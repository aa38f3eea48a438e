package com.bralefen.fansgroup.vips

import android.app.Application
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.base.BaseApplication
import com.bralefen.fansgroup.R
import com.bralefen.fansgroup.member.ViewManagerImpl as MemberViewManager
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.facebook.drawee.backends.pipeline.Fresco
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The VIP slots of a group from Club/Vip/getClubVipList: always nine slots in position order,
 * a member's slot opens the member's page, a failed answer shows the retry text.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FansGroupVipFragmentTest {

    companion object {
        private lateinit var backend: BackendStandIn
        private lateinit var data: File

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            data = Files.createTempDirectory("backend").toFile()
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    private val opened = mutableListOf<String>()

    @Before
    fun context() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(RuntimeEnvironment.getApplication())
        com.bralefen.fansgroup.InjectHelper.setMemberInterface(object : MemberViewManager.MemberInterface {
            override fun openMemberPage(context: Context, uid: String) {
                opened.add(uid)
            }
        })
    }

    @After
    fun forget() {
        com.bralefen.fansgroup.InjectHelper.setMemberInterface(null)
    }

    private fun answer(body: String) {
        File(data, "Club/Vip/getClubVipList.json").apply { parentFile!!.mkdirs() }.writeText(body)
    }

    private fun open(): View {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = FansGroupVipFragment.newInstance("a1")
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment.requireView()
    }

    private fun waitFor(condition: () -> Boolean) {
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
    }

    @Test
    fun nineSlotsInPositionOrderAndAMemberOpensTheirPage() {
        answer("""{"errno":0,"errmsg":"","data":{"clubVipMember":[
            {"anchorUid":"a1","name":"Second","position":2,"editable":true},
            {"anchorUid":"a1","name":"First","position":1,"editable":false,
             "userInfo":{"uid":"u7","nickname":"Seven","avatar_m":"https://example.invalid/u7.png"}}]}}""")
        val view = open()
        val list = view.findViewById<RecyclerView>(R.id.fansgroup_vip_list)
        waitFor { list.childCount == 9 }

        val request = backend.requests().last { it.path == "/Club/Vip/getClubVipList" }
        assertTrue(request.body, request.body.contains("\"anchor_uid\":\"a1\""))
        assertEquals(9, list.adapter!!.itemCount)
        val names = (0 until 9).map { list.getChildAt(it).findViewById<TextView>(R.id.fansgroup_vip_name).text.toString() }
        assertEquals(listOf("First", "Second", "", "", "", "", "", "", ""), names)
        assertEquals("Seven", list.getChildAt(0).findViewById<TextView>(R.id.fansgroup_vip_nickname).text.toString())

        list.getChildAt(0).performClick()
        assertEquals(listOf("u7"), opened)
    }

    @Test
    fun aFailedAnswerShowsTheRetryText() {
        answer("""{"errno":500,"errmsg":"down"}""")
        val view = open()
        val failed = view.findViewById<View>(R.id.fansgroup_vip_failed)
        waitFor { failed.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, failed.visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.fansgroup_vip_list).visibility)
    }
}
