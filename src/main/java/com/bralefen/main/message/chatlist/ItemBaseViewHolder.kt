package com.bralefen.main.message.chatlist

import android.view.View
import android.widget.TextView
import com.bralefen.R
import com.bralefen.main.MainDrawerHelper
import com.bralefen.push.bean.PushOfficialBean
import com.qihoo.qchatkit.agent.QChatKitAgent
import com.qihoo.qchatkit.utils.DateUtils

/**
 * What every entry row of the conversation list shows: its time, its unread count and whether it
 * is pinned, and for a folded, say-hello, secretary, office, group notice or group entry its title and content. A click or long click is passed to the listener with the row's position and entry.
 */
open class ItemBaseViewHolder(itemView: View, protected val listener: ChatListItemAdapterListener) : BaseViewHolder(itemView) {

    /** The row's background, tinted for a pinned entry. */
    protected val backgroundView: View = itemView

    private val timeView: TextView? = itemView.findViewById(R.id.chat_item_time)

    private val unreadView: TextView? = itemView.findViewById(R.id.chat_item_unread)

    private val titleView: TextView? = itemView.findViewById(R.id.ab)

    private val contentView: TextView? = itemView.findViewById(R.id.N20)

    override fun bind(position: Int, bean: SealedChatList, isDeleteMode: Boolean) {
        // A folded or say-hello entry shows the title and content its session carries.
        when (bean) {
            is SystemChat -> setTitleAndContent(bean.title, bean.content)
            is SayHelloChat -> setTitleAndContent(bean.mSayHelloUIbean?.title, bean.mSayHelloUIbean?.content)
            // The secretary's and the office's entries: the titles their sessions are built with
            // (ImApi.buildSecretaryContact, buildOfficialContact) over the latest push's text.
            is SecretaryChat -> setTitleAndContent(itemView.context.getString(R.string.like),
                MainDrawerHelper.buildPushMessage(itemView.context, bean.message, ""))
            is OfficeChat -> setTitleAndContent(itemView.context.getString(R.string.push_office),
                (bean.message as? PushOfficialBean)?.contents)
            // The group notices' entry as the drawer's list names it (MainDrawerHelper.buildNoticeJson);
            // a group chat's: the kit's cached group name over its last message's brief.
            is GroupNoticeChat -> setTitleAndContent(itemView.context.getString(R.string.group_notice_name),
                itemView.context.getString(R.string.group_notice_msg))
            is GroupInfoChat -> setTitleAndContent(QChatKitAgent.getQHGroup(bean.conversation.conversationId)?.groupName,
                bean.conversation.lastMessage?.let { com.qihoo.qchat.utils.MessageUtils.getLastMsgBrief(it) })
            else -> {}
        }
        timeView?.text = if (bean.time > 0) DateUtils.getConverstaionListTime(bean.time) else ""
        updateUnreadBadge(bean.type, bean.unReadNum)
        updateBackground(bean.type, bean.isStick)
        itemView.setOnClickListener { listener.onItemClick(position, bean) }
        itemView.setOnLongClickListener {
            listener.onItemLongClick(position, bean)
            true
        }
    }

    private fun setTitleAndContent(title: String?, content: String?) {
        titleView?.text = title
        contentView?.text = content
    }

    /** Shows the unread count (99+ above 99), hidden when nothing is unread. */
    protected fun updateUnreadBadge(type: Int, unReadNum: Int) {
        val view = unreadView ?: return
        if (unReadNum <= 0) {
            view.visibility = View.GONE
            return
        }
        view.visibility = View.VISIBLE
        view.text = if (unReadNum > 99) "99+" else unReadNum.toString()
    }

    /** A pinned entry gets the pinned background, any other the plain one. */
    protected fun updateBackground(type: Int, isStick: Boolean) {
        backgroundView.setBackgroundResource(if (isStick) R.color.chat_item_stick_bg else R.color.chat_item_bg)
    }
}
