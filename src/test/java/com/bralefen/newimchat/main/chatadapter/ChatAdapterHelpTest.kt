package com.bralefen.newimchat.main.chatadapter

import android.app.Activity
import android.app.Application
import android.widget.TextView
import com.bralefen.base.BaseApplication
import com.bralefen.im.R
import com.bralefen.imchat.model.MessageChatEntry
import com.bralefen.newimchat.main.chatadapter.holder.ChatBeautifyTextHolder
import com.facebook.drawee.backends.pipeline.Fresco
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The new chat's rows by view type: each row binds the entries of its own type, and unknown types have none. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatAdapterHelpTest {

    @Test
    fun rowsOfTheirTypeShowTheEntryAndUnknownTypesHaveNoRow() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val help = ChatAdapterHelp(activity, 0, 7, 9)

        val recall = help.createHolder(21, 0)
        recall.bind(MessageChatEntry().apply { viewType = 21; tipText = "对方撤回了一条消息" }, 0)
        assertEquals("对方撤回了一条消息", recall.getItemView(21).findViewById<TextView>(R.id.f2).text.toString())

        val invite = help.createHolder(51, 0)
        invite.bind(MessageChatEntry().apply { viewType = 51; content = "一起组CP吧" }, 0)
        assertEquals("一起组CP吧", invite.getItemView(51)
            .findViewById<TextView>(R.id.chat_left_text_textview_chattextcontent).text.toString())

        assertEquals(7, (help.createHolder(45, 0) as ChatBeautifyTextHolder).bgResId)
        assertNull(help.createHolder(35, 0))
    }
}
