package com.bralefen.main.message.chatlist

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.bean.AuchorBean

/**
 * The rows of a conversation list: a user's conversation as a chat row, the dynamic messages as
 * the dynamic row and every other entry as the plain entry row. [isShowOnLine] shows the online
 * and live icons, [isShowExposedContact] the mark of contacts already shown.
 */
open class ChatListItemAdapter(
    private val listener: ChatListItemAdapterListener,
    private val isShowOnLine: Boolean,
    private val isShowExposedContact: Boolean = true
) : RecyclerView.Adapter<BaseViewHolder>() {

    private var chatList: List<SealedChatList> = emptyList()

    private var anchorBean: AuchorBean? = null

    /** Whether rows are being picked for deletion. */
    var isSelectionMode = false

    fun setChatList(list: List<SealedChatList>) {
        chatList = list
        notifyDataSetChanged()
    }

    fun setAnchorBean(anchor: AuchorBean?) {
        anchorBean = anchor
    }

    /** The user conversations among the rows start..end (both included). */
    fun getChatsInRange(start: Int, end: Int): List<UserChat> =
        rowsInRange(start, end).filterIsInstance<UserChat>()

    /** The user ids of the user conversations among the rows start..end, in row order. */
    fun getUserIdsInRange(start: Int, end: Int): List<String> =
        getChatsInRange(start, end).mapNotNull { it.contactBean.userid?.takeIf { id -> id.isNotEmpty() } }

    private fun rowsInRange(start: Int, end: Int): List<SealedChatList> {
        if (chatList.isEmpty()) return emptyList()
        val from = start.coerceAtLeast(0)
        val to = end.coerceAtMost(chatList.size - 1)
        return if (from > to) emptyList() else chatList.subList(from, to + 1)
    }

    override fun getItemCount(): Int = chatList.size

    override fun getItemViewType(position: Int): Int = chatList[position].type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            1, 4 -> ItemChatViewHolder(inflater.inflate(R.layout.item_chat_list_user, parent, false), listener, isShowOnLine, isShowExposedContact)
            11 -> ItemDynamicViewHolder(inflater.inflate(R.layout.item_chat_list_user, parent, false), listener)
            else -> ItemBaseViewHolder(inflater.inflate(R.layout.item_chat_list_user, parent, false), listener)
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if (holder is ItemChatViewHolder) {
            holder.setAuthor(anchorBean)
            holder.setSelectMode(isSelectionMode)
        }
        holder.bind(position, chatList[position], isSelectionMode)
    }
}
