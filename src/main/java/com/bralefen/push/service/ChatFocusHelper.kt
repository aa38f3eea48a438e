/*
 * Merges two filtered views of one chat flow into a single flow of follow messages: type-17
 * follows of one author and type-395 guide messages.
 */
package com.bralefen.push.service

import com.bralefen.bean.chat.BaseChat
import com.bralefen.bean.chat.ChatFocus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.merge

// Follow messages (chat type 17) whose followed user is the given author.
private fun Flow<BaseChat>.filterChatFocus(authorId: String): Flow<ChatFocus> {
    // Chats of type 17 that are not ChatFocus are dropped, and a null mFollowing never matches.
    return filter { chat ->
            chat.type == 17
        }
        .filterIsInstance<ChatFocus>()
        .filter { chatFocus ->
            chatFocus.mFollowing?.uid == authorId
        }
}

fun Flow<BaseChat>.mergeChatFocusFlows(authorId: String): Flow<ChatFocus> {
    // Each branch collects the receiver separately, so a cold upstream runs twice.
    return merge(
        filterChatFocus(authorId),
        filterChatFocusGuide()
    )
}

// Follow guide messages (chat type 395).
private fun Flow<BaseChat>.filterChatFocusGuide(): Flow<ChatFocus> {
    // No author check, so every guide message passes.
    return filter { chat ->
            chat.type == 395
        }
        .filterIsInstance<ChatFocus>()
}
