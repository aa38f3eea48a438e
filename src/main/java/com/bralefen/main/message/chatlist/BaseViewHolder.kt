package com.bralefen.main.message.chatlist

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A row of a conversation list. Rows that show an entry override bind; a header row shows its own view. */
open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    open fun bind(position: Int, bean: SealedChatList, isDeleteMode: Boolean) {
    }
}
