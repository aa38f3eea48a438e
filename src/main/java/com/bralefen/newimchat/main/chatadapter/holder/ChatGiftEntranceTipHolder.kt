/*
 * Shows a gift-entrance tip row: a tip text taken from the message content, under an optional time
 * header. The constructor fills the base holder's itemView and sub* view and id fields. The
 * adapter's click listener goes on the gift container. Each bind sets the tip text and shows or
 * hides the time header.
 */
package com.bralefen.newimchat.main.chatadapter.holder

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bralefen.im.R
import com.bralefen.imchat.model.MessageChatEntry
import com.bralefen.imchat.chatadapter.ChatAdapter

class ChatGiftEntranceTipHolder(context: Context?, imShowType: Int, viewTag: Int) : ChatHolder(context, imShowType, viewTag) {

    private var giftContainer: ViewGroup? = null
    private var tipText: TextView? = null

    init {
        this.itemView = View.inflate(context, R.layout.item_msg_gift_entrance_tip, null).apply {
            this@ChatGiftEntranceTipHolder.subContainer = findViewById(R.id.gift_entrance_time_layout)
            this@ChatGiftEntranceTipHolder.subText = findViewById(R.id.gift_entrance_time_text)
            this@ChatGiftEntranceTipHolder.subTextId = R.id.gift_entrance_time_text
            this@ChatGiftEntranceTipHolder.subContainerId = R.id.gift_entrance_time_layout
            this@ChatGiftEntranceTipHolder.giftContainer = findViewById(R.id.gift_entrance_container)
            this@ChatGiftEntranceTipHolder.tipText = findViewById(R.id.gift_entrance_tip_text)
        }
    }

    private fun bindTip(messageChat: MessageChatEntry?) {
        messageChat ?: return

        // A null messageBean or content gives an empty tip, since TextView.setText(null) shows no
        // text.
        this.tipText?.text = messageChat.messageBean?.content

        // 时间
        if (messageChat.showTime) {
            // subContainer and subText are used without a null check, so both ids must exist in
            // item_msg_gift_entrance_tip.
            this.subContainer.setVisibility(View.VISIBLE)
            this.subText.setText(messageChat.timeText)
        } else {
            // GONE rather than INVISIBLE, so a row without a time takes no space for the header.
            this.subContainer.setVisibility(View.GONE)
        }
    }

    override fun getItemView(showType: Int): View {
        return this.itemView
    }

    override fun setClickListeners(
        adapterOnclickListener: ChatAdapter.ChatAdapterOnclickListener,
        adapterOnLongclickListener: ChatAdapter.ChatAdapterOnLongclickListener
    ) {
        // Only the gift container is clickable; the row itself and the long-click listener stay
        // unbound.
        this.giftContainer?.setOnClickListener(adapterOnclickListener)
    }

    override fun bindData(
        messageChat: MessageChatEntry?,
        position: Int
    ) {
        // A null entry returns at once and leaves the row showing whatever it last bound.
        messageChat ?: return
        bindTip(messageChat)
    }
}
