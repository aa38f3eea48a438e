/*
 * Converts a member list response into the items of the member screen. On the first page it may
 * add a leader section, a members title and an empty placeholder ahead of the ordinary members.
 * Each member becomes a Member whose allowed operations come from MemberOperationManager. Items
 * already present in the caller's current data are dropped, so each page adds only new entries.
 */
@file:JvmName("GetMemberUseCaseKt")

package com.bralefen.fansgroup.member

import android.text.TextUtils
import com.bralefen.bean.FeedListWrapper
import com.bralefen.fansgroup.FansType
import com.bralefen.fansgroup.beanv2.ClubInfo
import com.bralefen.fansgroup.beanv2.FansMemberListBean
import com.bralefen.fansgroup.beanv2.MemberInfo
import com.bralefen.fansgroup.beanv2.MineMemberInfo

fun MineMemberInfo.toVipInfo(): Member.VipInfo? {
    return when {
        // The VIP position is shifted down by one, so position 1 becomes 0.
        vip_user -> Member.VipInfo(vip_name, vip_position - 1)
        else -> null
    }
}

fun MemberInfo.toMember(club: ClubInfo, myId: String?, leaderId: String?, amIVip: Boolean): Member {
    val memberIsVip = vip_user
    val memberUid = user_info.getUid()
    // Expiry is flagged only for other members; your own entry is never out of date.
    val isOutOfDate = expire_time_notice && myId != memberUid
    val operationTypes = MemberOperationManager.getOperationTypes(
            club.anchor_uid, myId, memberUid, leaderId, isOutOfDate, amIVip, memberIsVip)
    val avatarUrl = user_info.avatar
    val nickname = user_info.getVerifiedName()
    val score = level_score
    val level = level
    val fansGroupName = club.club_name
    val memberId = user_info.getUid()
    val displayOperIcon = operationTypes.isNotEmpty()
    val anchorId = club.anchor_uid
    val clubIdStr = club.club_id
    val hasLeader = !TextUtils.isEmpty(leaderId)
    val isLeader = leaderId == user_info.uid
    val expireDate = getExpireDate()
    val expireText = expire_time_str
    val expireColor = expire_time_color
    val vipInfo = toVipInfo()
    val signDay = signDay
    val isSuperMember = isSuper()
    val status = status
    return Member(avatarUrl, nickname, score, level, fansGroupName, memberId, displayOperIcon,
            operationTypes, anchorId, clubIdStr, hasLeader, isLeader, expireDate,
            isOutOfDate, expireText, expireColor, vipInfo, signDay, isSuperMember, status)
}

fun FansMemberListBean.buildMemberList(params: GetMemberParams): FeedListWrapper<List<MemberListItem>> {
    val currentDataSet = params.currentData.toSet()
    val amIVip = my?.vip_user ?: false
    // Kotlin's mutable set keeps insertion order, so the sections stay in order, and an item equal
    // to one already added appears only once.
    val members = mutableSetOf<MemberListItem>()
    val superMember = colonel
    val leaderId = superMember?.uid
    // The leader gets its own section, so it is left out of the plain member list
    val memberList: List<MemberInfo>? = if (leaderId != null) list.filter { it?.user_info?.uid != leaderId } else list
    if (params.serviceParams.isFirstPage()) {
        when {
            // With no leader, or when only super members are shown and the leader isn't one, the
            // leader section is skipped. In that case the title is added only if plain members
            // remain.
            superMember == null || (params.serviceParams.showSuperOnly && superMember.type != FansType.SUPER.value) ->
                if (!memberList.isNullOrEmpty()) {
                    members += MembersTitlePlaceHolder
                }
            else -> {
                members += LeaderPlaceHolder
                members += superMember.toMember(club, params.myId, leaderId, amIVip)
                members += MembersTitlePlaceHolder
                if (memberList.isNullOrEmpty()) {
                    members += NoMemberPlaceHolder
                    // Returns early with the title and the empty placeholder, because there are no
                    // plain members to append.
                    return FeedListWrapper(more, offset.toString(), members.filter { !currentDataSet.contains(it) })
                }
            }
        }
    }
    memberList?.forEach { members += it.toMember(club, params.myId, leaderId, amIVip) }
    return FeedListWrapper(more, offset.toString(), members.filter { !currentDataSet.contains(it) })
}
