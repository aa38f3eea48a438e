/*
 * Binds a GroupChat to a group avatar and name view with a state. A tap passes the bound chat to
 * the listener, and taps do nothing before the first bind.
 */
package com.bralefen.fansgroup.tasks

import com.bralefen.fansgroup.R
import com.bralefen.fansgroup.tasks.usecase.GroupChat
import com.bralefen.fansgroup.view.FansGroupGroupView

class GroupChatViewHolder(fansGroupGroupView: FansGroupGroupView, private val listener: Listener) : TaskListItemViewHolder(fansGroupGroupView) {

    private val groupView: FansGroupGroupView = fansGroupGroupView
    init {
        groupView.setOnClickListener {
            groupChat?.let { groupChat ->
                listener.onGroupChatSelected(groupChat)
            }
        }
    }
    private var groupChat: GroupChat? = null
    fun bind(groupChat: GroupChat) {
        this.groupChat = groupChat
        groupView.setGroupInfo(groupChat.groupAvatar, groupChat.groupName)
        groupView.setState(groupChat.state)
    }

    /**
     * Sets both the stored model and the view to state 3, so a later bind with the same object
     * shows the same state.
     */
    fun updateState() {
        groupChat?.let { groupChat ->
            groupChat.state = 3
            groupView.setState(3)
        }
    }

    interface Listener {
        fun onGroupChatSelected(groupChat: GroupChat)
    }

    companion object {
        private val layoutRes = R.layout.item_group_chat
        fun getLayoutId() = layoutRes
    }
}
