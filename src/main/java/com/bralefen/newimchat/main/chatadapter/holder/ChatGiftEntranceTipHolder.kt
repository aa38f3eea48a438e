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
        this.convertView = View.inflate(context, R.layout.item_msg_gift_entrance_tip, null).apply {
            this@ChatGiftEntranceTipHolder.timeLayout = findViewById(R.id.gift_entrance_time_layout)
            this@ChatGiftEntranceTipHolder.textView = findViewById(R.id.gift_entrance_time_text)
            this@ChatGiftEntranceTipHolder.textViewId = R.id.gift_entrance_time_text
            this@ChatGiftEntranceTipHolder.timeLayoutId = R.id.gift_entrance_time_layout
            this@ChatGiftEntranceTipHolder.giftContainer = findViewById(R.id.gift_entrance_container)
            this@ChatGiftEntranceTipHolder.tipText = findViewById(R.id.gift_entrance_tip_text)
        }
    }

    private fun bindTip(messageChat: MessageChatEntry?) {
        messageChat ?: return

        // Null messageBean or content sets null text, which leaves the tip empty.
        this.tipText?.text = messageChat.messageBean?.content

        // 时间
        if (messageChat.showTime) {
            // timeLayout and textView are used without a null check, so both ids must exist in
            // item_msg_gift_entrance_tip.
            this.timeLayout.setVisibility(View.VISIBLE)
            this.textView.setText(messageChat.timeText)
        } else {
            this.timeLayout.setVisibility(View.GONE)
        }
    }

    override fun getItemView(showType: Int): View {
        return this.convertView
    }

    override fun setItemListeners(
        adapterOnclickListener: ChatAdapter.ChatAdapterOnclickListener,
        adapterOnLongclickListener: ChatAdapter.ChatAdapterOnLongclickListener
    ) {
        // Only the gift container takes the adapter's click listener. Long click is not wired.
        this.giftContainer?.setOnClickListener(adapterOnclickListener)
    }

    override fun bindMessage(
        messageChat: MessageChatEntry?,
        position: Int
    ) {
        // A null entry returns here, leaving the row as it was last bound.
        messageChat ?: return
        bindTip(messageChat)
    }
}
