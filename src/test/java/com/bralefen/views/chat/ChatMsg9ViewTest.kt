package com.bralefen.views.chat

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.FragmentActivity
import com.bralefen.base.BaseApplication
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.chat.ChatMsg
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A room chat message row shows its sender's name and then the message. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatMsg9ViewTest {

    private fun texts(view: View): List<String> {
        if (view is RootForTest) {
            val out = ArrayList<SemanticsNode>()
            fun walk(n: SemanticsNode) { out.add(n); n.children.forEach(::walk) }
            walk(view.semanticsOwner.unmergedRootSemanticsNode)
            return out.flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }
        }
        if (view is ViewGroup) return (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        return emptyList()
    }

    @Test
    fun messageRowShowsSenderAndText() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val activity = controller.get()
        val row = ChatMsg9View(activity)
        activity.setContentView(row)
        val msg = ChatMsg().apply {
            text = "大家好"
            mAuthorBean = AuchorBean().apply { uid = "5"; nickname = "Bo" }
        }
        row.setData(msg, false, false)
        var tries = 0
        while (texts(row).none { it.contains("大家好") } && tries++ < 100) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(texts(row).toString(), texts(row).any { it.startsWith("Bo ") && it.endsWith("大家好") })
        controller.pause().stop().destroy()
    }
}
