/*
 * Shows a live-prepare info card row. The constructor inflates the layout and records the time ids
 * and the card view. bindMessage passes the author and entry to the card and skips the bind when
 * either is null.
 */
package com.bralefen.newimchat.main.chatadapter.holder

import android.content.Context
import android.view.View
import com.bralefen.R
import com.bralefen.imchat.model.MessageChatEntry
import com.bralefen.imchat.chatadapter.ChatAdapter
import com.bralefen.newimchat.main.view.MsgChatWithLivePrepareInfoCardView

class ChatLivePrepareInfoHolder(
    context: Context?,
    imShowType: Int,
    viewTag: Int
) : ChatHolder(context, imShowType, viewTag) {

    private var prepareInfoCard: MsgChatWithLivePrepareInfoCardView? = null

    init {
        convertView = View.inflate(context, R.layout.item_msg_live_prepare_info, null)
        textViewId = R.id.card_time_text
        timeLayoutId = R.id.card_time_layout
        prepareInfoCard = convertView.findViewById(R.id.msg_chat_card)
    }

    override fun getItemView(showType: Int): View {
        return convertView
    }

    override fun setItemListeners(
        adapterOnclickListener: ChatAdapter.ChatAdapterOnclickListener,
        adapterOnLongclickListener: ChatAdapter.ChatAdapterOnLongclickListener
    ) {
        // The whole row takes the adapter's click listener; the long-click listener is not used.
        convertView?.run {
            setOnClickListener(adapterOnclickListener)
        }
    }

    override fun bindMessage(messageChat: MessageChatEntry?, position: Int) {
        messageChat ?: return
        author ?: return
        // The card is bound only if it was found in the layout; author was null-checked just
        // above, so author!! is reached only with a value.
        prepareInfoCard?.let {
            it.bindCard(author!!, messageChat)
        }
    }
}
