package com.bralefen.live.view

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.widget.TextView
import com.bralefen.R
import com.bralefen.bean.chat.ChatCustomChat
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A pinned custom chat line is shown with its text and hides itself when its stick time is up. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CustomChat369ManagerTest {

    private fun stick(timeoutSeconds: Int): ChatCustomChat.Stick {
        val p = Parcel.obtain()
        p.writeString("top")
        p.writeInt(timeoutSeconds)
        p.writeString("hide")
        p.setDataPosition(0)
        return ChatCustomChat.Stick.CREATOR.createFromParcel(p).also { p.recycle() }
    }

    @Test
    fun pinnedLineShowsItsTextUntilItsTimeout() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = CustomChat369View(activity)
        view.visibility = View.GONE
        val manager = CustomChat369Manager(view)
        val chat = ChatCustomChat().apply {
            text_style = ChatCustomChat.TextStyle().apply { content = "Hello room" }
            stick = stick(5)
        }

        manager.show(chat)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, view.visibility)
        assertEquals("Hello room", view.findViewById<TextView>(R.id.custom_chat_content).text.toString())
        assertEquals(View.GONE, view.findViewById<View>(R.id.custom_chat_arrow).visibility)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(View.VISIBLE, view.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.GONE, view.visibility)
    }

    @Test
    fun aNewerLineIsNotHiddenByTheOlderLinesTimeout() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = CustomChat369View(activity)
        val manager = CustomChat369Manager(view)
        manager.show(ChatCustomChat().apply {
            text_style = ChatCustomChat.TextStyle().apply { content = "First" }
            stick = stick(5)
        })
        shadowOf(Looper.getMainLooper()).idle()

        // The next line has no stick time: it stays until something else hides it.
        manager.show(ChatCustomChat().apply {
            text_style = ChatCustomChat.TextStyle().apply { content = "Second" }
            stick = stick(0)
        })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(View.VISIBLE, view.visibility)
        assertEquals("Second", view.findViewById<TextView>(R.id.custom_chat_content).text.toString())
    }

    @Test
    fun aOneLineChatAfterATwoLineOneShowsItsText() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = CustomChat369View(activity)
        val manager = CustomChat369Manager(view)
        manager.show(ChatCustomChat().apply {
            text_style = ChatCustomChat.TextStyle().apply { content = "Title"; desc = "Details" }
        })
        shadowOf(Looper.getMainLooper()).idle()

        manager.show(ChatCustomChat().apply {
            text_style = ChatCustomChat.TextStyle().apply { content = "Hello room" }
        })
        shadowOf(Looper.getMainLooper()).idle()
        val content = view.findViewById<TextView>(R.id.custom_chat_content)
        assertEquals(View.VISIBLE, content.visibility)
        assertEquals("Hello room", content.text.toString())
        assertEquals(View.GONE, view.findViewById<View>(R.id.custom_chat_desc).visibility)
    }
}
