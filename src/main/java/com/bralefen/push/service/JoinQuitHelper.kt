/*
 * Converts a self-join event into a join chat whose author bean starts from the current user and
 * takes the event's profile fields, then builds its display spans. The Flow helpers map self-join
 * streams through that conversion and split a chat stream into join (type 10) and quit (type 16)
 * messages.
 */
package com.bralefen.push.service

import android.text.TextUtils
import com.bralefen.bean.CreateAuthorBeanHelper
import com.bralefen.bean.chat.BaseChat
import com.bralefen.bean.chat.ChatJoinQuit
import com.bralefen.bean.chat.ChatJoinSelf
import com.bralefen.detail.Comment.block.H5ActivityAreaBlock
import com.bralefen.livespan.lib.base.SpanBean
import com.bralefen.livespan.spankind.capsulation.SpanArrayWrapperBuilder
import com.bralefen.user.UserUtilsLite
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map

fun ChatJoinSelf.toJoinQuit(treeMap: Map<String, String>): ChatJoinQuit {
    val chat = ChatJoinQuit()
    chat.mAuthorBean = CreateAuthorBeanHelper.createFromUser(true)
    // UID animation is enabled only when the author is not mystery-online.
    chat.mAuthorBean.display_uid_info?.setSupportUidAni(!chat.mAuthorBean.isMysteryOnline)
    // Nickname, avatar, equipments and member override the user defaults only when present, while
    // the other fields below are copied even when null.
    if (!TextUtils.isEmpty(nickname)) {
        chat.mAuthorBean.nickname = nickname
    }
    if (!TextUtils.isEmpty(avatar)) {
        chat.mAuthorBean.avatar = avatar
    }
    if (equipmentsBean != null) {
        chat.mAuthorBean.equipments = equipmentsBean
    }
    // True only when "settings" is exactly "autoinvite", so a missing key gives false.
    chat.mAuthorBean.isInvite = isAutoInvite(treeMap)
    chat.mAuthorBean.rank = this.contribute_rank //贡献排行榜
    chat.mAuthorBean.contribute_score = this.contribute_score //贡献值
    chat.mAuthorBean.isNewNoble = this.isNewNoble
    chat.mAuthorBean.isBoss = this.isBoss
    if (member != null) {
        chat.mAuthorBean.member = this.member
    }
    chat.mAuthorBean.room_user_package = room_user_package
    chat.mAuthorBean.bossClubInfo = bossClubInfo
    chat.mAuthorBean.club = this.club
    chat.mAuthorBean.relation_info = this.relation_info
    chat.mAuthorBean.spanKnight = this.knight
    chat.mAuthorBean.role_icon = role_icon
    chat.mAuthorBean.name_skin = name_skin
    chat.mAuthorBean.talent_verify_icon = talent_verify_icon
    chat.mAuthorBean.make_friend_verify_icon = make_friend_verify_icon
    chat.mAuthorBean.guard = guard
    chat.is_room_admin = is_room_admin
    if (chat.mAuthorBean != null) {
        chat.mBaseSpannableImp = SpanArrayWrapperBuilder.buildMessageWrapper()
        val bean = SpanBean()
        // The author bean goes under keys 66 and 73, and the knight under 67 only when set, before
        // applySpans reads the bean.
        bean.setData(66, chat.mAuthorBean)
        bean.setData(73, chat.mAuthorBean)
        if (chat.mAuthorBean.spanKnight != null) {
            bean.setData(67, chat.mAuthorBean.spanKnight)
        }
        chat.mBaseSpannableImp.applySpans(bean)
        UserUtilsLite.isRoleIconMatched(role_icon)
        // Type 10 is what filterJoin selects, so converted chats pass its type check.
        chat.type = 10
        chat.memberCount = chat.memberCount
        // An empty map leaves both fields unset, while a non-empty map missing a key sets that
        // field to null.
        if (treeMap.isNotEmpty()) {
            chat.joinFrom = treeMap["join_from"]
            chat.NewJoinFrom = treeMap["new_join_from"]
        }
    }
    return chat
}

fun Flow<ChatJoinSelf>.asJoinQuit(getTreeMap: () -> Map<String, String>): Flow<ChatJoinQuit> {
    return map {
        // The map supplier runs once per emitted event, so each conversion sees the map's current
        // contents.
        it.toJoinQuit(getTreeMap.invoke())
    }
}

private fun isAutoInvite(treeMap: Map<String, String>): Boolean {
    return "autoinvite" == treeMap["settings"]
}

/**
 * 过滤出进入房间消息；贵族隐身未开启时跳过自己的进房消息
 */
fun Flow<BaseChat>.filterJoin(myId: String, isNobleInvisible: () -> Boolean): Flow<ChatJoinQuit> {
    return  filter {
        // Read on every element, so all chats are dropped while the activity block is visible or
        // active.
        !H5ActivityAreaBlock.visible && !H5ActivityAreaBlock.active
    }.filter { chat ->
        chat.type == 10
    }.filterIsInstance<ChatJoinQuit>().filter { joinQuit ->
        return@filter if (isNobleInvisible.invoke()) {
            true
        } else {
            // With invisibility off, only chats whose auchorBean uid equals myId are dropped, and
            // a null auchorBean is kept.
            joinQuit.auchorBean?.uid != myId
        }
    }
}
/**
 * 过滤出离开房间消息
 */
fun Flow<BaseChat>.filterQuit(): Flow<ChatJoinQuit> {
    return filter {
        // Type-16 chats that are not ChatJoinQuit are then discarded by filterIsInstance.
        it.type == 16
    }.filterIsInstance<ChatJoinQuit>()
}
