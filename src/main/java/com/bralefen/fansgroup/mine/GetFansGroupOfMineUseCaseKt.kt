@file:JvmName("GetFansGroupOfMineUseCaseKt")

package com.bralefen.fansgroup.mine

import com.bralefen.fansgroup.beanv2.MyJoinedClubInfo
import com.bralefen.fansgroup.member.toVIPInfo

/**
 * Builds one list row per joined club; anchor name and status come from the nested club.
 */
fun toGroupItem(clubInfo: MyJoinedClubInfo): GroupItem {
    val club = clubInfo.club
    return GroupItem(
            club.club_logo, clubInfo.level, club.club_name, club.anchor_info.verifiedName, club.status,
            clubInfo.expire_time, clubInfo.club_id, clubInfo.anchor_uid, club.stageConfig, clubInfo.toVIPInfo()
    )
}
