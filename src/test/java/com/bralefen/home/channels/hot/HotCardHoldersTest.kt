package com.bralefen.home.channels.hot

import org.junit.Before
import com.bralefen.standin.ComposeFrames
import android.app.Application
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.unit.Density
import com.bralefen.bean.feed.AnchorBean
import com.bralefen.bean.feed.ExpansionWallFeed
import com.bralefen.bean.feed.GameBean
import com.bralefen.bean.feed.GameTeamFeed2
import com.bralefen.bean.feed.GameTextBean
import com.bralefen.bean.feed.MoreBean
import com.bralefen.composeui.main.list.PartyFeaturedGridLayout
import com.bralefen.composeui.main.list.PartyFeaturedRoomUiModel
import com.bralefen.composeui.main.list.PartyFeaturedUiModel
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The cards of the hot list that are drawn in Compose: each composes its item and reports taps to the list. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HotCardHoldersTest {

    @Before
    fun restartComposeFrames() = ComposeFrames.restart()

    private fun activity(): AppCompatActivity {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        return controller.setup().get()
    }

    private fun nodes(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::nodes)

    @Test
    fun expansionWallCardComposesItsFeedAndATapOpensTheWall() {
        val activity = activity()
        val events = mutableListOf<String>()
        val holder = ExpansionWallViewHolder(ComposeView(activity), object : ExpansionWallViewHolder.Listener {
            override fun onWallClick() { events += "wall" }
            override fun onSchemaClick(url: String) { events += "schema $url" }
        })
        activity.setContentView(holder.itemView)
        val feed = ExpansionWallFeed.fromJSON(JSONObject(
            """{"data":{"tip":"t","nickname":"小鱼","gender":"F","content":"hi","scheme":"https://x/wall","wall":["a.png"],"others":["b.png"]}}"""
        ))

        holder.bind(0, HotExpansionWall(feed))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue((holder.itemView as ComposeView).childCount > 0)

        holder.itemView.performClick()
        assertEquals(listOf("wall"), events)
    }

    @Test
    fun gameTeamCardComposesItsTeamOnARecycledView() {
        val activity = activity()
        val holder = GameTeamViewHolder(ComposeView(activity), object : GameTeamViewHolder.Listener {
            override fun onTeamClick(url: String, isGame: Boolean) {}
            override fun onCloseClick() {}
        })
        activity.setContentView(holder.itemView)
        shadowOf(Looper.getMainLooper()).idle()
        holder.itemView.alpha = 0f
        holder.itemView.visibility = android.view.View.GONE

        val feed = GameTeamFeed2(
            "bg.png", "一起玩", GameBean("王者", "g.png", GameTextBean("已有12人组队", 12)),
            listOf(AnchorBean("a.png", "hj://room/1")), "intro", MoreBean("更多", listOf("m.png"), "")
        )
        holder.bind(0, HotGameTeam(feed))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(android.view.View.VISIBLE, holder.itemView.visibility)
        assertEquals(1f, holder.itemView.alpha)
        assertTrue((holder.itemView as ComposeView).childCount > 0)
    }
    @Test
    fun partyRoomCardReportsATapWithTheBoundRoomAndNothingBeforeABind() {
        val activity = activity()
        val clicks = mutableListOf<HotPartyRoom>()
        val holder = PartyRoomViewHolder(ComposeView(activity), object : PartyRoomViewHolder.Listener {
            override fun onRoomClick(partyRoom: HotPartyRoom, position: Int) { clicks += partyRoom }
        }, true, 0.76f)
        activity.setContentView(holder.itemView)
        holder.itemView.performClick()
        assertTrue(clicks.isEmpty())

        val room = HotPartyRoom(
            "a.png", "", "c.png", "", "交友", "派对房", "", "一起聊", listOf("o.png"), 12L, 8, "", false, 100
        )
        holder.bind(0, room)
        shadowOf(Looper.getMainLooper()).idle()
        holder.itemView.performClick()

        assertEquals(listOf(room), clicks)
    }

    @Test
    fun partyRoomCardRoundsNoCornerBeyondHalfItsSize() {
        val activity = activity()
        val holder = PartyRoomViewHolder(ComposeView(activity), object : PartyRoomViewHolder.Listener {
            override fun onRoomClick(partyRoom: HotPartyRoom, position: Int) {}
        }, false, 1f)
        activity.setContentView(holder.itemView)
        holder.bind(0, HotPartyRoom("a.png", "", "c.png", "", "交友", "派对房", "", "一起聊", listOf("o.png"), 12L, 8, "", false, 100))
        shadowOf(Looper.getMainLooper()).idle()

        val root = ((holder.itemView as ComposeView).getChildAt(0) as RootForTest).semanticsOwner.unmergedRootSemanticsNode
        val corners = nodes(root).flatMap { generateSequence(it.layoutInfo) { info -> info.parentInfo }.toList() }.distinct()
            .flatMap { it.getModifierInfo() }.map { it.modifier }
            .mapNotNull { m -> m.javaClass.methods.firstOrNull { it.name == "getShape" && it.parameterCount == 0 }?.apply { isAccessible = true }?.invoke(m) }
            .filterIsInstance<RoundedCornerShape>().map { it.topStart.toPx(Size(100f, 100f), Density(1f)) }
        assertTrue(corners.isNotEmpty())
        assertTrue(corners.toString(), corners.all { it <= 50f })
    }

    @Test
    fun partyFeaturedRoomShowsItsAvatarsWithNoCount() {
        val activity = activity()
        val holder = PartyFeaturedViewHolder(ComposeView(activity), mutableStateOf(PartyFeaturedGridLayout()), null)
        activity.setContentView(holder.itemView)
        val room = PartyFeaturedRoomUiModel("夜聊", 1200L, "a.png", listOf("u1.png", "u2.png"), "t1")
        holder.bind(0, HotPartyFeatured(PartyFeaturedUiModel(listOf(room), emptyList(), emptyList())))
        shadowOf(Looper.getMainLooper()).idle()

        val root = ((holder.itemView as ComposeView).getChildAt(0) as RootForTest).semanticsOwner.unmergedRootSemanticsNode
        val avatars = nodes(root).filter { it.config.getOrNull(SemanticsProperties.TestTag) == "party_featured_avatars" }
        assertTrue(avatars.isNotEmpty())
        assertEquals(emptyList<String>(), avatars.flatMap(::nodes).flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text })
    }
}
