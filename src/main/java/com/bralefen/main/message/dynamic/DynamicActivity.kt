package com.bralefen.main.message.dynamic

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bralefen.bean.AuchorBean
import com.bralefen.imchat.api2.ImSessionManager
import com.bralefen.main.message.chatlist.ChatListItemAdapter
import com.bralefen.main.message.chatlist.ChatListItemAdapterListener
import com.bralefen.main.message.chatlist.DynamicChat
import com.bralefen.main.message.chatlist.SealedChatList
import com.bralefen.main.message.data.PushDataManager
import com.bralefen.push.bean.BasePushMessage
import com.bralefen.push.bean.PushCommentBean
import com.bralefen.push.bean.PushNotificationBean
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.TimeUtils
import com.bralefen.views.listBelow
import com.bralefen.views.tabsBelow
import com.bralefen.views.titleBarPage

/**
 * The dynamic messages page that the chat list's dynamic row opens: a tab each for the comment
 * pushes (mType 24), the notification pushes (22 and the others but mentions) and those of mType
 * 23, the tab chosen by the extra dynamicTypePosition (the row's latest push); its rows as
 * ItemDynamicViewHolder shows them, newest first. Showing a tab marks its pushes read.
 */
class DynamicActivity : FragmentActivity(), ChatListItemAdapterListener {

    private val adapter = ChatListItemAdapter(this, false)

    private var tabs: List<TextView> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = titleBarPage(this, "动态")
        tabs = tabsBelow(root, TAB_TITLES, DisplayUtils.dip2px(10f)) { selectTab(it) }
        listBelow(root, adapter)
        setContentView(root)
        selectTab(intent.getIntExtra("dynamicTypePosition", 1).coerceIn(0, TAB_TITLES.size - 1))
    }

    private fun selectTab(position: Int) {
        tabs.forEachIndexed { index, tab -> tab.isSelected = index == position; tab.alpha = if (index == position) 1f else 0.5f }
        val store = PushDataManager.getInstance()
        val pushes: List<BasePushMessage> = when (position) {
            0 -> store.findAll(PushCommentBean::class.java)
            1 -> store.findNotifications(PushNotificationBean::class.java, false).filter { it.mType != 23 }
            else -> store.findNotifications(PushNotificationBean::class.java, false).filter { it.mType == 23 }
        }
        pushes.forEach { it.convert() }
        adapter.setChatList(pushes.map { push ->
            val time = TimeUtils.toMillis(push.mTime)
            DynamicChat(11, time, false, if (push.isRead) 0 else 1, push)
        })
        ImSessionManager.readDynamicSessions(TAB_TYPES[position])
    }

    override fun onItemClick(position: Int, info: SealedChatList?) {
    }

    override fun onItemLongClick(position: Int, bean: SealedChatList?) {
    }

    override fun isItemDeletable(position: Int): Boolean = false

    override fun getAuchorBean(): AuchorBean? = null

    companion object {
        private val TAB_TITLES = arrayOf("评论", "通知", "提醒")

        /** The push type each tab reads (ChatListItemFragment opens tab 0 for 24, 2 for 23, else 1). */
        private val TAB_TYPES = intArrayOf(24, 22, 23)
    }
}
