package com.bralefen.detail.watch.live.biz.enter

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.chat.ChatJoinQuit
import com.bralefen.detail.watch.live.biz.enter.event.LiveWatchEnterEvent
import com.bralefen.video_render.views.RenderTextureView
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Your own first entry as a newbie puts your entry banner up. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveWatchEnterFragmentTest {

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun join(uid: String, name: String) = ChatJoinQuit().apply {
        mAuthorBean = AuchorBean().apply { this.uid = uid; nickname = name; newbiew = true }
    }

    @Test
    fun ownNewbieEntryShowsItsBanner() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = LiveWatchEnterFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val roomChat = MutableSharedFlow<ChatJoinQuit>(extraBufferCapacity = 4)

        fragment.configEnter(roomChat, join("me", "Ann"), "me", RenderTextureView(activity),
            MutableSharedFlow<LiveWatchEnterEvent>(), MutableStateFlow(false))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(true, "Ann" in texts(fragment.requireView()))
    }
}
