package com.bralefen.main.message

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.bralefen.bean.AuchorBean
import com.bralefen.imchat.api.ImApi
import com.bralefen.imchat.api2.ImSessionItem
import com.bralefen.imchat.api2.toMessageContactBean
import com.bralefen.imchat.bean.ContactBean
import com.bralefen.imchat.ui.ImChatActivity
import com.bralefen.main.message.chatlist.ChatListItemAdapter
import com.bralefen.main.message.chatlist.ChatListItemAdapterListener
import com.bralefen.main.message.chatlist.MessageUtils
import com.bralefen.main.message.chatlist.SealedChatList
import com.bralefen.main.message.chatlist.UserChat
import com.bralefen.main.message.chatlist.toSealedChatList
import com.bralefen.views.listBelow
import com.bralefen.views.titleBarPage

/**
 * The unfollowed users' page that the chat list's stranger row opens (for a result): the
 * strangers' conversations of ContactManager.findStrangerContacts as the chat list's rows, each
 * opening its chat as the chat list's user row does. Shown again, it reloads them.
 */
open class UnFollowedMessageActivity : FragmentActivity(), ChatListItemAdapterListener {

    private val adapter = ChatListItemAdapter(this, false)

    protected open val pageTitle: String = "未关注人消息"

    /** The conversations the page lists, newest first. */
    protected open fun contacts(): List<ContactBean> = ImApi.getInstance().strangerContacts

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = titleBarPage(this, pageTitle)
        listBelow(root, adapter)
        setContentView(root)
    }

    override fun onResume() {
        super.onResume()
        adapter.setChatList(contacts().map { toSealedChatList(ImSessionItem(it.toMessageContactBean())) })
    }

    override fun onItemClick(position: Int, info: SealedChatList?) {
        val chat = info as? UserChat ?: return
        val uid = chat.contactBean.userid
        val intent = Intent(this, ImChatActivity::class.java)
        intent.putExtra("receiverUid", uid)
        intent.putExtra("receiverName", chat.contactBean.verifiedName)
        intent.putExtra("showType", 3)
        startActivity(intent)
        if (chat.unReadNum > 0) {
            MessageUtils.clearUnread(uid)
        }
        setResult(RESULT_OK)
    }

    override fun onItemLongClick(position: Int, bean: SealedChatList?) {
    }

    override fun isItemDeletable(position: Int): Boolean = false

    override fun getAuchorBean(): AuchorBean? = null
}
