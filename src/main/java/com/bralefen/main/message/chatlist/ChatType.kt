package com.bralefen.main.message.chatlist

import com.bralefen.imchat.api2.ImSessionManager
import com.bralefen.imchat.api2.SessionItemList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Which session list a conversation list shows. Each kind reads one of ImSessionManager's flows:
 * the main tab the combined list with the folded notices, the notice list the group and system
 * notices, the group-chat list the folded group chats, and the room dialog's pages the user
 * sessions (all, strangers, friends, followed).
 */
object ChatType {
    /** The message tab: every session, notices folded. */
    const val mainType = 0

    /** Group and system notices. */
    const val noticeType = 1

    /** The user sessions whose official contacts the list tracks on click. */
    const val unreadType = 2

    /** The group chats that the message tab folds into one row (type 15). */
    const val groupChatType = 7

    private const val emptyType = 3
    private const val infoType = 4
    private const val dynamicType = 5
    private const val groupType = 6

    /** The room dialog's "all" page: every user session. */
    @JvmStatic
    fun getEmptyType(): Int = emptyType

    @JvmStatic
    fun getNoticeType(): Int = noticeType

    /** The room dialog's stranger page. */
    @JvmStatic
    fun getInfoType(): Int = infoType

    /** The room dialog's friend page. */
    @JvmStatic
    fun getDynamicType(): Int = dynamicType

    /** The room dialog's followed page. */
    @JvmStatic
    fun getGroupType(): Int = groupType

    /** The list that the app shows when nothing asks for another: the message tab's. */
    @JvmStatic
    fun defaultTypes(): Int = mainType

    /** The flow of [type]'s sessions under the current login, null before the first login. */
    @JvmStatic
    fun sessionFlow(type: Int): Flow<SessionItemList>? = when (type) {
        mainType -> ImSessionManager.allSessionFlow
        noticeType -> ImSessionManager.noticeSessionFlow
        groupChatType -> ImSessionManager.groupSessionFlow
        unreadType, emptyType -> ImSessionManager.userSessionFlow
        infoType -> ImSessionManager.userQuaternaryFlow
        dynamicType -> ImSessionManager.userTertiaryFlow
        groupType -> ImSessionManager.userSecondaryFlow
        else -> null
    }
}

/**
 * Runs [block] with the session flow of [type] each time the logged-in user changes (and once at
 * the start); the run for the previous user is cancelled. Before the first login the flow is null.
 */
fun repeatOnUidChanged(
    scope: CoroutineScope,
    type: Int,
    block: suspend (Flow<SessionItemList>?) -> Unit
): Job = scope.launch {
    ImSessionManager.currentUid.collectLatest {
        block(ChatType.sessionFlow(type))
    }
}
