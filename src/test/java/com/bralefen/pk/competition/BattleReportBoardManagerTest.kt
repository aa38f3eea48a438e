package com.bralefen.pk.competition

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.battle.BattleBoard
import com.bralefen.battle.BattleItemView
import com.bralefen.battle.BattleReportBoardView
import com.bralefen.battle.PKBoard
import com.bralefen.detail.refactor.LiveStateListener
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowDialog

/** The room's PK battle board: a board push shows it, a tap lists the anchor's battles, the anchor switches the shown one. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BattleReportBoardManagerTest {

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

        private const val BATTLES = """{"errno":0,"errmsg":"","data":{"count":2,"list":[
            {"activity_id":"380","activity_name":"PK 周赛","jump_url":"https://h5.test/pk","show_this":true},
            {"activity_id":"12","activity_name":"合约任务","jump_url":"https://h5.test/contract"}]}}"""
    }

    private class Room : BattleReportBoardManager.BattleReportBoardManagerContract {
        override fun isFinishing() = false
        override fun isDestroyed() = false
        override fun showBattleGift(uid: String?, liveId: String?, show: Boolean, target: String?) {}
    }

    private val live = object : BattleReportBoardManager.LiveInfoAware {
        override fun getUid() = "a1"
        override fun getLiveId() = "l1"
        override fun getAuthorId() = "a1"
    }

    private lateinit var activity: Activity
    private lateinit var view: BattleReportBoardView

    @Before
    fun setUp() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        view = BattleReportBoardView(activity)
    }

    private fun answer(path: String, json: String) {
        val file = File(data, "$path.json")
        file.parentFile!!.mkdirs()
        file.writeText(json)
    }

    private fun waitUntil(done: () -> Boolean) {
        for (i in 0 until 200) {
            if (done()) return
            Thread.sleep(25)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun display(id: String, name: String, content: String?) = BattleReportBoardDisplayEntity(
        name, id, null, null, null, null, content, null, null, null, null, true, null, null
    )

    private fun rows() = ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.battle_list)

    @Test
    fun aBoardPushShowsTheBoardAndATapListsTheAnchorsBattles() {
        answer("Battle/a", BATTLES)
        var paused = false
        val manager = WatchBattleReportBoardManager(Room())
        manager.initLiveInfo(live)
        manager.setLiveStateListener(object : LiveStateListener {
            override fun isPaused() = paused
        })
        view.visibility = View.GONE
        manager.bindReportBoardView(view)

        manager.onBoardPushed(BattleReportBoardItemPushEntity(display("380", "PK 周赛", "第3名"), 2))
        assertEquals(View.VISIBLE, view.visibility)
        assertTrue(view.board is PKBoard)
        assertEquals("第3名", view.findViewById<TextView>(R.id.battle_board_content).text.toString())
        // an older push is dropped; a paused live hides the board
        manager.onBoardPushed(BattleReportBoardItemPushEntity(display("12", "旧的", null), 1))
        assertEquals("PK 周赛", view.findViewById<TextView>(R.id.battle_board_name).text.toString())
        paused = true
        manager.onBoardPushed(BattleReportBoardItemPushEntity(display("380", "PK 周赛", "第2名"), 3))
        assertEquals(View.GONE, view.visibility)

        view.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        waitUntil { rows().childCount == 2 }
        assertTrue(backend.requests().any { it.path == "/Battle/a" && it.query.contains("anchor_uid=a1") })
        val contract = rows().getChildAt(1) as BattleItemView
        assertEquals("合约任务", contract.findViewById<TextView>(R.id.battle_item_name).text.toString())
        assertEquals(View.GONE, contract.findViewById<View>(R.id.battle_item_select).visibility)
        contract.performClick()
        assertFalse(dialog.isShowing)
        assertTrue(shadowOf(activity).nextStartedActivity.getStringExtra("URL")!!.startsWith("https://h5.test/contract"))
    }

    @Test
    fun theAnchorsBoardShowsTheMarkedBattleAndSwitchesToAnother() {
        answer("Battle/a", BATTLES)
        answer("Battle/b", """{"errno":0,"errmsg":"","data":{"activity_id":"380","activity_name":"PK 周赛","font_content":"第3名"}}""")
        val manager = LiveBattleReportBoardManager(object : LiveStateListener {}, Room(), live)
        manager.bindReportBoardView(view)

        manager.loadReportBoard(false)
        waitUntil { view.board != null }
        assertTrue(view.board is PKBoard)
        assertEquals("第3名", view.findViewById<TextView>(R.id.battle_board_content).text.toString())
        assertTrue(backend.requests().any { it.path == "/Battle/b" && it.query.contains("data=380") })

        answer("Battle/b", """{"errno":0,"errmsg":"","data":{"activity_id":"12","activity_name":"合约任务","font_content":"差 20"}}""")
        view.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        waitUntil { rows().childCount == 2 }
        rows().getChildAt(1).findViewById<View>(R.id.battle_item_select).performClick()
        waitUntil { !dialog.isShowing }
        assertFalse(dialog.isShowing)
        assertTrue(view.board is BattleBoard)
        assertEquals("合约任务", view.findViewById<TextView>(R.id.battle_board_name).text.toString())
    }
}
