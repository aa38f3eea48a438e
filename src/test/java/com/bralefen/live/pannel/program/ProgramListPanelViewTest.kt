package com.bralefen.live.pannel.program

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.manager.PreferenceManager
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The anchor's program panel: its list, the add/edit form and the form's amount rules. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProgramListPanelViewTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "Program/PROGRAM_ADD.json").apply { parentFile!!.mkdirs() }
                .writeText("""{"errno":0,"errmsg":"","data":{"programId":"p2"}}""")
            File(data, "Program/PROGRAM_UPDATE.json")
                .writeText("""{"errno":0,"errmsg":"","data":{"programId":"p1"}}""")
            File(data, "Program/PROGRAM_TEMPLATES.json").writeText(
                """{"errno":0,"errmsg":"","data":{"list":[""" +
                    """{"programId":"p1","programName":"唱歌","programRemarks":"","amount":100},""" +
                    """{"programId":"p2","programName":"跳舞","programRemarks":"一分钟","amount":300}]}}"""
            )
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    init {
        BaseApplication.init(RuntimeEnvironment.getApplication())
    }

    private fun <T : View> ProgramListPanelView.view(id: Int): T = findViewById(id)

    private fun awaitRequest(path: String) {
        repeat(500) {
            if (backend.requests().any { it.path == path }) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun awaitUntil(done: () -> Boolean) {
        repeat(500) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun addingAProgramPostsItAndShowsTheListFetchedAfterwards() {
        val panel = ProgramListPanelView(activity)
        panel.liveId = "7"
        var updated: ProgramData? = null
        panel.listener = object : ProgramListPanelView.ProgramListener {
            override fun onProgramsUpdated(programData: ProgramData?) {
                updated = programData
            }
        }
        panel.setPrograms(null)
        assertEquals(View.VISIBLE, panel.view<TextView>(R.id.program_empty_text).visibility)

        panel.view<View>(R.id.program_add).performClick()
        assertEquals(View.VISIBLE, panel.view<View>(R.id.program_edit_panel).visibility)
        assertEquals("确定", panel.view<TextView>(R.id.program_submit).text.toString())
        // No stored presets: 50, 100, 1000 and 5000, the first one picked.
        assertEquals("50", panel.view<TextView>(R.id.program_amount_first).text.toString())
        assertEquals("5000", panel.view<TextView>(R.id.program_amount_fourth).text.toString())
        assertTrue(panel.view<TextView>(R.id.program_amount_first).isSelected)

        panel.view<EditText>(R.id.program_name_input).setText("唱歌")
        panel.view<TextView>(R.id.program_amount_second).performClick()
        assertFalse(panel.view<TextView>(R.id.program_amount_first).isSelected)
        panel.view<TextView>(R.id.program_submit).performClick()
        assertEquals(View.GONE, panel.view<View>(R.id.program_edit_panel).visibility)

        awaitRequest("/Program/PROGRAM_ADD")
        val body = JSONObject(backend.requests().last { it.path == "/Program/PROGRAM_ADD" }.body)
        assertEquals("唱歌", body.getString("programName"))
        assertEquals("100", body.getString("amount"))
        assertEquals("7", body.getString("liveId"))

        awaitUntil { updated != null }
        assertEquals(listOf("唱歌", "跳舞"), updated!!.list.map { it.programName })
        assertEquals(2, panel.view<RecyclerView>(R.id.program_list_recycler).adapter!!.itemCount)
        assertEquals(View.GONE, panel.view<TextView>(R.id.program_empty_text).visibility)
    }

    @Test
    fun editingAProgramPicksItsPresetOrFillsTheCustomAmountAndSendsAnUpdate() {
        val panel = ProgramListPanelView(activity)
        panel.liveId = "7"
        panel.fillEditForm(ProgramItem().apply { programId = "p1"; programName = "唱歌"; amount = 100 })
        assertEquals("更新", panel.view<TextView>(R.id.program_submit).text.toString())
        assertTrue(panel.view<TextView>(R.id.program_amount_second).isSelected)
        assertEquals("", panel.view<EditText>(R.id.program_custom_amount_input).text.toString())

        panel.fillEditForm(ProgramItem().apply { programId = "p1"; programName = "唱歌"; amount = 300 })
        assertFalse(panel.view<TextView>(R.id.program_amount_second).isSelected)
        val custom = panel.view<EditText>(R.id.program_custom_amount_input)
        assertTrue(custom.isSelected)
        assertEquals("300", custom.text.toString())

        panel.view<TextView>(R.id.program_submit).performClick()
        awaitRequest("/Program/PROGRAM_UPDATE")
        val body = JSONObject(backend.requests().last { it.path == "/Program/PROGRAM_UPDATE" }.body)
        assertEquals("p1", body.getString("programId"))
        assertEquals("300", body.getString("amount"))
    }

    @Test
    fun storedPresetsReplaceTheDefaultsAndKeepTheirSelection() {
        PreferenceManager.setAnchorProgramAmountOptions("""[{"amount":20,"selected":0},{"amount":200,"selected":1}]""")
        try {
            val panel = ProgramListPanelView(activity)
            assertEquals("20", panel.view<TextView>(R.id.program_amount_first).text.toString())
            assertFalse(panel.view<TextView>(R.id.program_amount_first).isSelected)
            assertEquals("200", panel.view<TextView>(R.id.program_amount_second).text.toString())
            assertTrue(panel.view<TextView>(R.id.program_amount_second).isSelected)
            assertEquals("1000", panel.view<TextView>(R.id.program_amount_third).text.toString())
        } finally {
            PreferenceManager.setAnchorProgramAmountOptions("")
        }
    }

    @Test
    fun formRejectsAnEmptyNameAndAmountsOutsideOneToOneHundredThousand() {
        val panel = ProgramListPanelView(activity)
        val custom = panel.view<EditText>(R.id.program_custom_amount_input)
        custom.setText("0")
        assertEquals("", custom.text.toString())
        custom.setText("100001")
        assertEquals("", custom.text.toString())
        assertEquals("自定义金额应在1-100000豆之间", ShadowToast.getTextOfLatestToast())
        custom.setText("100000")
        assertEquals("100000", custom.text.toString())

        val name = panel.view<EditText>(R.id.program_name_input)
        name.setText("一二三四五六七八九十百")
        assertEquals("一二三四五六七八九十", name.text.toString())
        assertEquals("表演项目字数应在1-10个字之间", ShadowToast.getTextOfLatestToast())

        val before = backend.requests().size
        panel.view<View>(R.id.program_add).performClick()
        name.setText("   ")
        panel.view<TextView>(R.id.program_submit).performClick()
        assertEquals("表演项目字数应在1-10个字之间", ShadowToast.getTextOfLatestToast())
        assertEquals("", name.text.toString())
        assertEquals(before, backend.requests().size)
    }
}
