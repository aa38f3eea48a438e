package com.qihoo.qchatkit.activity

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.qihoo.qchat.user.UserCache
import com.qihoo.qchatkit.common.ImChatViewControl
import com.qihoo.qchatkit.config.Constant

/**
 * The group chat page that a group row opens (chat_id, group_type extras): the group's chat panel
 * (ImChatViewControl) as a full page, whose back and close buttons leave it.
 */
class PepperGroupChatActivity : FragmentActivity() {

    private lateinit var chatView: ImChatViewControl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val groupId = intent.getLongExtra("chat_id", 0L)
        chatView = ImChatViewControl(this, Constant.ChatViewType.PORTRAIT, groupId, UserCache.getRole(groupId), false, null)
        chatView.setBackLeftClick { finish() }
        chatView.setCloseRightClick { finish() }
        setContentView(chatView.layout)
    }

    override fun onResume() {
        super.onResume()
        chatView.onResume()
    }

    override fun onDestroy() {
        chatView.onDestroy()
        super.onDestroy()
    }
}
