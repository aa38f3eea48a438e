package com.bralefen.fansgroup

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.bralefen.base.BaseApplication
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.facebook.drawee.backends.pipeline.Fresco
import java.io.File
import java.nio.file.Files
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
 * The fans group page of an anchor: the card from Club/getClubCard with the member's tasks from
 * Club/getTaskList; the sign-in task signs in (Club/sign); a failed card shows the error view,
 * whose reload asks again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FansGroupDetailActivityTest {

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

    @Before
    fun context() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(RuntimeEnvironment.getApplication())
        answer("signInfo", """{"errno":0,"data":{"is_sign":false}}""")
        answer("sign", """{"errno":0,"data":{"is_sign":true}}""")
        answer("getTaskList", """{"errno":0,"data":{"task":[
            {"id":"0","title":"Sign in","award":[{"num":10}]},
            {"id":"2","title":"Send a gift","award":[{"num":20}],"progress":{"num":0,"goal":1},"mission_status":1,"reward_status":0}],
            "club_fund":{"fund":{"balance":2500},"receive":{"description":"30 today","status":2}}}}""")
    }

    private fun answer(name: String, body: String) {
        File(data, "Club/$name.json").apply { parentFile!!.mkdirs() }.writeText(body)
    }

    private fun waitFor(condition: () -> Boolean) {
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
    }

    private fun open(): FansGroupDetailActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), FansGroupDetailActivity::class.java)
            .putExtra(FansGroupDetailActivity.EXTRA_UID, "9001")
        return Robolectric.buildActivity(FansGroupDetailActivity::class.java, intent).setup().get()
    }

    private fun texts(view: View): List<String> =
        if (view is TextView) listOf(view.text.toString())
        else if (view is android.view.ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else emptyList()

    @Test
    fun theCardShowsTheGroupAndItsTasksAndTheSignInTaskSignsIn() {
        answer("getClubCard", """{"errno":0,"data":{"club":{"club_id":"c100","anchor_uid":"9001","club_name":"Stars",
            "anchor_info":{"uid":"9001","nickname":"Anchor"}},"mine":{"joined":1},"mine_rank":{"day_rank":"0","day_level_score":"30"}}}""")
        val activity = open()
        val detail = activity.findViewById<View>(R.id.fans_group_detail)
        waitFor { texts(detail).contains("Send a gift") }

        assertEquals(View.VISIBLE, detail.visibility)
        assertTrue(texts(detail).toString(), texts(detail).containsAll(listOf("Stars", "Sign in", "+10", "--")))
        val sign = activity.findViewById<TextView>(R.id.cs3)
        assertEquals(View.VISIBLE, sign.visibility)

        sign.performClick()
        waitFor { sign.visibility == View.INVISIBLE }
        val query = backend.requests().last { it.path == "/Club/sign" }.body
        assertTrue(query, query.contains("anchor_uid=9001") && query.contains("club_id=c100"))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.awb).visibility)
    }

    @Test
    fun aFailedCardShowsTheErrorAndReloadAsksAgain() {
        answer("getClubCard", """{"errno":500,"errmsg":"down"}""")
        val activity = open()
        val error = activity.findViewById<View>(R.id.fans_group_error)
        waitFor { error.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, error.visibility)
        val asked = backend.requests().count { it.path == "/Club/getClubCard" }

        activity.findViewById<View>(R.id.detail_reload).performClick()
        waitFor { backend.requests().count { it.path == "/Club/getClubCard" } > asked }
        assertEquals(asked + 1, backend.requests().count { it.path == "/Club/getClubCard" })
    }
}
