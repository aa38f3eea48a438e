/*
 * Turns a joined-club response into list rows for one page: a title row on page one, then one row
 * per club whose expire time parses, or an empty-state row when page one has none. The shared date
 * format from the use case does the parsing.
 */
@file:JvmName("GetFansGroupOfMineUseCaseKt")

package com.bralefen.fansgroup.mine.usecase

import com.bralefen.fansgroup.beanv2.MyJoinedClubInfo
import com.bralefen.fansgroup.beanv2.MyJoinedClubListData
import com.bralefen.fansgroup.member.toVipInfo
import com.bralefen.fansgroup.mine.FansGroupOfMineListItem
import com.bralefen.fansgroup.mine.GroupItem
import com.bralefen.fansgroup.mine.GroupTitleHolder
import com.bralefen.fansgroup.mine.NoJoinedGroupHolder
import java.text.DateFormat
import java.text.ParseException
import java.util.ArrayList

internal fun buildListItems(
    joinedList: MyJoinedClubListData,
    params: GetFansGroupOfMineParams
): List<FansGroupOfMineListItem> {
    // With the group section hidden, no title, group or empty rows are made.
    if (!params.showGroupOfMine) return emptyList()
    val list = ArrayList<FansGroupOfMineListItem>()
    // The title row carries whether any joined group has expired.
    if (params.isFirstPage && params.showGroupOfMine) {
        list += GroupTitleHolder(joinedList.is_have_expired)
    }
    val clubList = joinedList.toGroupItems()
    //有加入的club则展示，没有则展示空holder
    if (clubList.isNotEmpty()) {
        list += clubList
    } else if (params.isFirstPage) {
        list += NoJoinedGroupHolder
    }
    return list
}

/**
 * A null list or null entries give no rows, and clubs whose date fails to parse are dropped, so
 * the count can be lower than the response list.
 */
private fun MyJoinedClubListData.toGroupItems(): List<GroupItem> =
    list?.asSequence()?.filterNotNull()?.mapNotNull { it.toGroupItem(GetFansGroupOfMineUseCase.dateFormat) }?.toList()
        ?: emptyList()

fun MyJoinedClubInfo.toGroupItem(dateFormat: DateFormat): GroupItem? {
    // Items whose expire time cannot be parsed are skipped
    val expireTime = try {
        dateFormat.parse(this.expire_time)
    } catch (e: ParseException) {
        // Returning null makes the mapNotNull caller skip this club rather than fail the page.
        return null
    }
    return GroupItem(
        clubLogo = club.club_logo,
        memberLevel = this.level,
        groupName = club.club_name,
        leaderName = club.anchor_info.verifiedName,
        expireTime = expireTime,
        groupID = this.club_id,
        anchorId = this.anchor_uid,
        stageConfig = club.stageConfig,
        vipInfo = toVipInfo()
    )
}
