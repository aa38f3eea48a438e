package com.bralefen.main.exploretag.feeds.container

import org.junit.Before
import com.bralefen.standin.ComposeFrames
import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The square's news and topic card: the topics are drawn in order and a tap hands over the topic's scheme. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NewsAndTopicViewTest {

    @Before
    fun restartComposeFrames() = ComposeFrames.restart()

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

    private fun texts(view: View) =
        nodes(view).flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }

    @Test
    fun topicsAreShownAndATapGivesTheTopicScheme() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        val activity = controller.setup().get()
        val data = NewsAndTopic(
            news = null,
            top = null,
            topics = listOf(
                Topic("今日话题", "晚安", emptyList(), "12人在聊", "bralefen://topic?id=1"),
                Topic("热门", "唱歌", emptyList(), null, null)
            )
        )
        val tapped = mutableListOf<String>()
        val view = ComposeView(activity)
        view.setContent {
            NewsAndTopicListView(data, newsClick = {}, topicClick = { tapped += it }, newsItemClick = {}, dynamicRankClick = {})
        }
        activity.setContentView(view)
        shadowOf(Looper.getMainLooper()).idle()

        val shown = texts(view)
        assertTrue(shown.toString(), shown.containsAll(listOf("今日话题", "热门")))
        assertTrue(shown.indexOf("今日话题") < shown.indexOf("热门"))

        // Each topic card is one clickable box; a topic without a scheme hands over "".
        val cards = nodes(view).filter { it.config.getOrNull(SemanticsActions.OnClick) != null }
        assertEquals(2, cards.size)
        cards.forEach { it.config[SemanticsActions.OnClick].action!!.invoke() }
        assertEquals(listOf("bralefen://topic?id=1", ""), tapped)
    }

    @Test
    fun aSingleNewsEntryIsShown() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        val activity = controller.setup().get()
        val news = News("资讯", null, listOf(NewItem("今日头条", "看看发生了什么", null, "bralefen://news?id=1", null)))
        val view = ComposeView(activity)
        view.setContent {
            NewsAndTopicListView(NewsAndTopic(news, null, emptyList()), newsClick = {}, topicClick = {}, newsItemClick = {}, dynamicRankClick = {})
        }
        activity.setContentView(view)
        shadowOf(Looper.getMainLooper()).idle()

        val shown = texts(view)
        assertTrue(shown.toString(), shown.containsAll(listOf("查看更多", "今日头条")))
    }
}
