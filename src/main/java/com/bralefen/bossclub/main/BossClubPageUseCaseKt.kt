/*
 * Maps a parsed page entity onto the club page's UI models. toPageInfo is the entry point: it
 * derives the group chat from groupData, the title from the membership flags, and the bottom bar
 * from member info, with fallbacks where data is missing.
 */
package com.bralefen.bossclub.main

import com.bralefen.bossclub.bottom.ActiveBottom
import com.bralefen.bossclub.bottom.BossClubBottom
import com.bralefen.bossclub.bottom.InActiveBottom
import com.bralefen.bossclub.label.BossClubLabelView
import com.bralefen.bossclub.main.entity.page.BossClubGroupData
import com.bralefen.bossclub.main.entity.page.BossClubLevelData
import com.bralefen.bossclub.main.entity.page.BossClubPageEntity
import com.bralefen.bossclub.privilege.mine.MinePrivilegeFragment

fun BossClubPageEntity.toBottom(roomInfo: RoomInfo): BossClubBottom? {
    // A bottom bar is built only for a member who is not the author; in every other case it is
    // null.
    if (!isMember || isAuthor) {
        return null
    }
    val memberInfo = memberInfo ?: return null
    val userInfo = memberInfo.userInfo
    val active = memberInfo.isActive
    val memberLevelData = memberInfo.memberLevelData


    val avatar = userInfo?.avatar ?: ""
    val nickname = userInfo?.nickname ?: ""
    // A missing level defaults to 1 and a missing name to an empty string.
    val bossClubLabel = BossClubLabelView.BossClubLabel(
        active,
        memberLevelData?.level ?: 1,
        memberLevelData?.name ?: ""
    )
    // Negative or missing next-level scores become 0, so -5 yields 0.
    val exp = memberLevelData?.nextLevelScore()?.coerceAtLeast(0L) ?: 0L

    // The active variant passes 0 days to the privilege args, while the inactive variant passes
    // unSendGiftDay as an Int.
    return if (memberInfo.isActive) {
        ActiveBottom(
            avatar,
            nickname,
            bossClubLabel,
            exp,
            MinePrivilegeFragment.MinePrivilegeArgs(
                roomInfo,
                avatar,
                bossClubLabel,
                0
            )
        )
    } else {
        InActiveBottom(
            avatar,
            nickname,
            bossClubLabel,
            exp,
            memberInfo.unSendGiftDay,
            MinePrivilegeFragment.MinePrivilegeArgs(
                roomInfo,
                avatar,
                bossClubLabel,
                memberInfo.unSendGiftDay.toInt()
            )
        )
    }
}


// Chat status: 1 = not joined, 2 = applied, 3 = joined
fun BossClubGroupData?.toGroupChat(): GroupChat {
    // Missing or non-existent group data is treated as not joined, with id 0 and no avatar.
    if (this == null || !isExists()) {
        return GroupChat(
            1,
            0,
            null
        )
    }
    // Membership takes precedence, so a member who has also applied gets 3.
    val chatStatus = when {
        isMember -> 3
        isApply -> 2
        else -> 1
    }
    return GroupChat(chatStatus, gid, avatar)
}


fun BossClubGroupData?.groupName(): String {
    return when (this) {
        // Null receivers yield the literal text "null", not an empty string.
        null -> "null"
        else -> gname
    }

}


fun BossClubPageEntity.toPageInfo(roomInfo: RoomInfo): BossClubPageInfo {
    val chat = groupData.toGroupChat()
    val title = toTitle(roomInfo)
    return BossClubPageInfo(
        isAuthor,
        isMember,
        title,
        toBottom(roomInfo),
        chat
    )
}


fun BossClubLevelData.toScoreInfo(): BossClubScoreInfo {
    return BossClubScoreInfo(level, scoreLeft, scoreRight)
}


fun BossClubPageEntity.toTitle(roomInfo: RoomInfo): BossClubTitle {
    // Only a viewer who is neither a member nor the author gets TitleNotJoined, so an author who
    // is not a member still gets TitleJoined.
    return if (!isMember && !isAuthor) {
        TitleNotJoined(
            roomName,
            roomIcon,
            clubLevelData.toScoreInfo(),
            memberNum,
            rankNum,
            isAuthor,
            roomInfo,
            clubName
        )
    } else {
        TitleJoined(
            roomName,
            roomIcon,
            clubLevelData.toScoreInfo(),
            memberNum,
            rankNum,
            isAuthor,
            roomInfo, isActive, clubName
        )
    }
}
