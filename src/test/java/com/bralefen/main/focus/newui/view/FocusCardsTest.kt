package com.bralefen.main.focus.newui.view

import org.junit.Before
import com.bralefen.standin.ComposeFrames
import com.bralefen.standin.TestLooper.idleUntil
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.dispatch.ActivityJumpCenter
import com.bralefen.main.focus.newui.bean.TalentRankBean
import com.bralefen.main.focus.newui.bean.TalentRankItem
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The focus list's cards: people you may like, refreshed from the backend, and the talent rank page. */
@RunWith(RobolectricTestRunner::class)
class FocusCardsTest {

    @Before
    fun restartComposeFrames() = ComposeFrames.restart()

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

    private fun activity(): AppCompatActivity {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        return controller.setup().get()
    }

    @Test
    fun peopleCardRefreshFetchesRecommendedUsersAndShowsThem() {
        File(data, "Feeds/RecUser.json").apply { parentFile!!.mkdirs() }.writeText(
            """{"errno":0,"errmsg":"","data":{"list":[
               {"living":true,"name":"小明","avatar":"","clk_scheme":"s1","live_id":"L1"},
               {"living":false,"name":"阿雅","avatar":"","clk_scheme":"s2","live_id":""}]}}"""
        )
        val activity = activity()
        val card = InterestedPeopleUI(activity)
        activity.setContentView(card)
        val list = card.findViewById<RecyclerView>(R.id.sS)

        card.findViewById<View>(R.id.n70).performClick()
        idleUntil { (list.adapter?.itemCount ?: 0) == 2 && list.childCount == 2 }

        assertEquals(2, list.adapter!!.itemCount)
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.IR).visibility)
        assertEquals("小明", list.getChildAt(0).findViewById<TextView>(R.id.f60).text.toString())
        assertTrue(backend.requests().any { it.path.endsWith("/Feeds/RecUser") && (it.query ?: "").contains("num=10") })

        card.showItems(emptyList())
        assertEquals(View.GONE, card.findViewById<View>(R.id.IR).visibility)
    }

    private fun semantics(view: View): SemanticsNode? {
        if (view is ViewRootForTest) return view.semanticsOwner.unmergedRootSemanticsNode
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) semantics(view.getChildAt(i))?.let { return it }
        }
        return null
    }

    private fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }

    private fun SemanticsNode.text() =
        config.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text } ?: ""

    @Test
    fun talentRankPageListsTheRanksAndItsLiveButtonOpensTheRoom() {
        val list = activity()
        val bean = TalentRankBean("达人榜", "", listOf(
            TalentRankItem(rank = 1, uid = "u1", nickname = "小明", live_id = "L7"),
            TalentRankItem(rank = 0, uid = "u2", nickname = "", live_id = "")
        ))
        TalentRankDetailActivity.start(list, bean)
        val intent = shadowOf(list).nextStartedActivity
        val page = Robolectric.buildActivity(TalentRankDetailActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val nodes = semantics(page.window.decorView)!!.all()
        val texts = nodes.map { it.text() }
        assertTrue(texts.contains("达人榜"))
        assertTrue(texts.contains("小明"))
        // A nameless entry shows the placeholder name; only the entry with a live id has the button.
        assertTrue(texts.contains("主播昵称"))
        val liveLabel = page.getString(R.string.D3)
        assertEquals(1, texts.count { it == liveLabel })

        val button = nodes.first { n -> n.config.getOrNull(SemanticsActions.OnClick) != null && n.all().any { it.text() == liveLabel } }
        button.config[SemanticsActions.OnClick].action!!.invoke()
        val opened = shadowOf(page).nextStartedActivity
        assertEquals(ActivityJumpCenter::class.java.name, opened.component!!.className)
        assertEquals("L7", opened.getStringExtra(ActivityJumpCenter.EXTRA_LIVE_ID))
        assertNull(shadowOf(page).nextStartedActivity)
    }
}
