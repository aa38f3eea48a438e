/*
 * Derives two streams from a chat flow through a shared type-29 earnings filter: shared-earnings
 * messages become gift chats built with the current AuchorBean, and earnings messages with text
 * pass through as text chats.
 */
package com.bralefen.push.service

import com.bralefen.bean.AuchorBean
import com.bralefen.bean.chat.BaseChat
import com.bralefen.bean.chat.BaseChatText
import com.bralefen.bean.chat.ChatEarnings
import com.bralefen.bean.chat.ChatGift
import com.bralefen.push.chat.spannablehelper.TypeGiftHelper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.mapNotNull

// Keeps only chats of type 29 that are earnings messages
private fun Flow<BaseChat>._filterEarning(): Flow<ChatEarnings> {
    // A chat of type 29 that is not a ChatEarnings is dropped here rather than failing a cast.
    return filter { it.type == 29 }.filterIsInstance()
}

fun Flow<BaseChat>.filterEarningGiftMsg(currentAuchor: () -> AuchorBean?): Flow<ChatGift> {
    return _filterEarning().filter { it.isShareEarnings }.mapNotNull {
        // The supplier is read once per message, so a null at that moment drops only that message.
        val auchorBean = currentAuchor.invoke() ?: return@mapNotNull null
        TypeGiftHelper.createGift(it.mAuthorBean, auchorBean)
    }
}

fun Flow<BaseChat>.filterEarningWithText(): Flow<BaseChatText> {
    // Null and empty text are both dropped.
    return _filterEarning().filter { !it.text.isNullOrEmpty() }
}
