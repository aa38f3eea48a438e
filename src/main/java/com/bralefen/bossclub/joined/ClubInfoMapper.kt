/*
 * Turns one MyJoinedBossClubInfo into the JoinedBossClub list item, filling absent text with ""
 * and an absent join day with 0.
 */
package com.bralefen.bossclub.joined

import android.annotation.SuppressLint
import com.bralefen.bossclub.joined.usercase.MyJoinedBossClubInfo
import com.bralefen.bossclub.main.groupName
import com.bralefen.bossclub.main.toGroupChat

@SuppressLint("ConstantLocale")
fun toJoinedBossClub(it: MyJoinedBossClubInfo): JoinedBossClub {
    // memberScore becomes myClubRank as a Long, and groupData supplies both the chat and the group
    // name.
    return JoinedBossClub(
        avatar = it.roomIcon ?: "",
        roomId = it.roomId,
        joinday = it.joinDay ?: 0,
        room_name = it.roomName ?: "",
        myClubRank = it.memberScore.toLong(),
        expireDate = it.expireDay,
        groupChat = it.groupData.toGroupChat(),
        status = it.status,
        roomStatus = it.roomStatus,
        labelData = it.memberLevelData,
        liveId = it.liveId ?: "",
        clubLevelData = it.clubLevelData,
        gName = it.groupData.groupName()
    )
}
