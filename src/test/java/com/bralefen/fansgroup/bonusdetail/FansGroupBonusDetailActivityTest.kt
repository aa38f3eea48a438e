package com.bralefen.fansgroup.bonusdetail

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.bralefen.R
import com.bralefen.base.BaseApplication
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
import org.robolectric.annotation.Config

/** The bonus record screen loads the member's bonus records of a group and lists them under their total. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FansGroupBonusDetailActivityTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "Club/bonusDetail.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"offset":"2","more":false,"total_amount":"30",
                  "list":[{"id":"1","create_time":"2026-12-01","amount":10},{"id":"2","create_time":"2026-12-02","amount":20}]}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Test
    fun recordsOfTheGroupAreListedUnderTheirTotal() {
        BaseApplication.init(ApplicationProvider.getApplicationContext())
        val intent = Intent(ApplicationProvider.getApplicationContext(), FansGroupBonusDetailActivity::class.java)
            .putExtra(FansGroupBonusDetailActivity.EXTRA_ANCHOR_UID, "8")
            .putExtra(FansGroupBonusDetailActivity.EXTRA_CLUB_ID, "31")
        val activity = Robolectric.buildActivity(FansGroupBonusDetailActivity::class.java, intent).setup().get()
        val adapter = activity.adapter!!
        repeat(500) {
            if (adapter.getDataCount() == 0) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        assertEquals(3, adapter.getDataCount())
        val list = activity.bonusWrapper!!.getRecyclerView()
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        assertEquals("累计奖励：30", list.getChildAt(0).findViewById<TextView>(R.id.detail_total).text.toString())
        assertEquals("2026-12-02", list.getChildAt(2).findViewById<TextView>(R.id.detail_date).text.toString())
        val request = backend.requests().last()
        assertEquals("/Club/bonusDetail", request.path)
        assertTrue(request.query, request.query.contains("club_id=31") && request.query.contains("anchor_uid=8"))
    }
}
