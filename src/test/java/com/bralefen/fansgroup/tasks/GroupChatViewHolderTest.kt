package com.bralefen.fansgroup.tasks

import android.app.Activity
import android.app.Application
import android.view.LayoutInflater
import android.widget.TextView
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.fansgroup.tasks.usecase.GroupChat
import com.bralefen.fansgroup.view.FansGroupGroupView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The task list's group chat row: its button follows the user's state, and a click hands the chat on. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GroupChatViewHolderTest {

    @Test
    fun rowShowsTheStateAndAnApplyStopsFurtherApplies() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var selected: GroupChat? = null
        val view = LayoutInflater.from(activity)
            .inflate(GroupChatViewHolder.getLayoutId(), null, false) as FansGroupGroupView
        val holder = GroupChatViewHolder(view, object : GroupChatViewHolder.Listener {
            override fun onGroupChatSelected(groupChat: GroupChat) {
                selected = groupChat
            }
        })
        val state = view.findViewById<TextView>(R.id.fans_group_group_state)

        // Before a bind a click hands nothing on.
        view.performClick()
        assertEquals(null, selected)

        val chat = GroupChat(7, "真爱群", "", 2)
        holder.bind(chat)
        assertEquals("真爱群", view.findViewById<TextView>(R.id.fans_group_group_name).text.toString())
        assertEquals("申请加入", state.text.toString())
        view.performClick()
        assertSame(chat, selected)

        holder.updateState()
        assertEquals(3, chat.state)
        assertEquals(3, view.state)
        assertEquals("已申请", state.text.toString())
        assertFalse(state.isEnabled)

        holder.bind(chat.copy(state = 1))
        assertEquals("进入群聊", state.text.toString())
    }
}
