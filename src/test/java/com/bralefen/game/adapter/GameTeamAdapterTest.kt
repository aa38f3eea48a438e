package com.bralefen.game.adapter

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.base.BaseApplication
import com.bralefen.game.entity.GameTeamAnchorItem
import com.bralefen.game.entity.GameTeamBaseItem
import com.bralefen.game.viewmodel.GameTeamViewModel2
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The game team list: each item gets its card (title, chat rooms, anchor), and the chat room card's action reaches the listener. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GameTeamAdapterTest {

    private fun nodes(view: View): List<SemanticsNode> {
        if (view is RootForTest) {
            val out = ArrayList<SemanticsNode>()
            fun walk(n: SemanticsNode) { out.add(n); n.children.forEach(::walk) }
            walk(view.semanticsOwner.unmergedRootSemanticsNode)
            return out
        }
        if (view is ViewGroup) return (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
        return emptyList()
    }

    private fun texts(view: View) = nodes(view).flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }

    @Test
    fun itemsGetTheirCardsAndTheChatRoomActionReachesTheListener() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val activity = controller.get()
        val calls = ArrayList<String>()
        val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(GameTeamListener::class.java)) { _, m, _ ->
            calls.add(m.name); null
        } as GameTeamListener
        val vm = GameTeamViewModel2(activity.application, null)
        val adapter = GameTeamAdapter({ _, _, _, _ -> }, activity, vm, listener)
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        activity.setContentView(list)
        list.adapter = adapter
        adapter.submitList(listOf(
            GameTeamBaseItem.GameTitleCardItem(),
            GameTeamBaseItem.GamePartyRoomCardItem(),
            GameTeamAnchorItem(type = 51, uid = 7, nickname = "小鹿", avatar = null, gender = "F", isOnline = true, isLive = false)
        ))
        shadowOf(Looper.getMainLooper()).idle()
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        shadowOf(Looper.getMainLooper()).idle()

        val holders = (0 until 3).map { list.findViewHolderForAdapterPosition(it)?.javaClass }
        assertEquals(listOf(GameTitleCardViewHolder::class.java, GamePartyRoomViewHolder::class.java, GameAnchorViewHolder::class.java), holders)
        assertTrue(texts(list).toString(), texts(list).contains("小鹿"))

        val more = nodes(list).first { n -> n.config.getOrNull(SemanticsActions.OnClick) != null &&
            n.children.any { c -> c.config.getOrNull(SemanticsProperties.Text)?.any { it.text == "更多" } == true } }
        more.config[SemanticsActions.OnClick].action!!.invoke()
        assertEquals(listOf("onCloseClick"), calls)

        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
