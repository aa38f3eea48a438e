package com.bralefen.me.nobilitysetting

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import com.bralefen.R
import com.bralefen.bean.AuchorBean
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

/** The gift rank's hide list: a row's icon hides its user on the rank once the server agrees. */
@RunWith(RobolectricTestRunner::class)
class NobilityGiftRankHiddenListActivityTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "LASHOU/RANK_HIDE_URL.json").apply { parentFile!!.mkdirs() }
                .writeText("""{"errno":0,"errmsg":"","data":{}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Test
    fun hideIconHidesTheUserOnceTheServerAgrees() {
        val page = Robolectric.buildActivity(NobilityGiftRankHiddenListActivity::class.java).setup().get()
        val entry = RankInfoBean().apply {
            uid = "42"
            user = AuchorBean().apply { uid = "42"; nickname = "Ann" }
        }
        page.adapter.setData(arrayListOf(entry), true)
        val list = page.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        val row = list.adapter.getView(0, null, list)
        row.findViewById<ImageView>(R.id.BG).performClick()

        repeat(500) {
            if (entry.is_hide == 1) return@repeat
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val request = backend.requests().single { it.path == "/LASHOU/RANK_HIDE_URL" }
        assertEquals(1, entry.is_hide)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        assertTrue(request.body, request.body.contains("is_hide") && request.body.contains("42"))
    }
}
