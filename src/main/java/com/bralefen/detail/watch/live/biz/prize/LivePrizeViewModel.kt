/*
 * Holds the prize chat the fragment displays, so the chat survives configuration changes.
 */
package com.bralefen.detail.watch.live.biz.prize

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bralefen.bean.chat.ChatZhongJiangChat

class LivePrizeViewModel : ViewModel() {
    private val chatData: MutableLiveData<ChatZhongJiangChat> = MutableLiveData()
    fun getChatData(): LiveData<ChatZhongJiangChat> {
        return chatData
    }

    fun setChat(chat: ChatZhongJiangChat?) {
        this.chatData.value = chat
    }

    /**
     * The new weight must be strictly greater to replace the chat: with old weight 3 and new
     * weight 3 the old chat stays. When there is no current chat, the new one is always taken.
     */
    fun updateIfHigherWeight(newChat: ChatZhongJiangChat) {
        val oldItem = chatData.value
        if (oldItem != null) {
            if (newChat.weight > oldItem.weight) {
                chatData.value = newChat
            }
        } else {
            chatData.value = newChat
        }
    }
}
