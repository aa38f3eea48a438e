/*
 * Holds one fans group row: club logo, member level, names, expiry date, ids, stage config and
 * optional VIP info, all private and read through getters. From expireTime and the current clock
 * it works out an expiry status, and that status decides which action code the row offers. The
 * status is computed again on every call, so the same item can move from status 1 to 2 and then to
 * 3 as time passes.
 */
package com.bralefen.fansgroup.mine

import com.bralefen.fansgroup.beanv2.ClubInfo
import com.bralefen.fansgroup.member.Member
import java.util.Date

data class GroupItem(
    private val clubLogo: String,
    private val memberLevel: Int,
    private val groupName: String,
    private val leaderName: String,
    private val expireTime: Date,
    private val groupID: String,
    private val anchorId: String,
    private val stageConfig: ClubInfo.StageConfig,
    private val vipInfo: Member.VipInfo?
) : FansGroupOfMineListItem() {
    fun getAnchorId(): String {
        return anchorId
    }

    fun getClubLogo(): String {
        return this.clubLogo
    }

    fun getExpireTime(): Date {
        return this.expireTime
    }

    fun getGroupName(): String {
        return this.groupName
    }

    fun getLeaderName(): String {
        return this.leaderName
    }

    fun getMemberLevel(): Int {
        return memberLevel
    }
    fun getActionTypes(): List<Int> {
        // Status 1 or 2 gives action 1 and status 3 gives action 2; any other value gives an empty
        // list, which makes hasActions false.
        return when (getExpireStatus()) {
            1, 2 -> listOf(
                1
            )
            3 -> listOf(
                2
            )
            else -> emptyList()
        }
    }
    fun getStageConfig(): ClubInfo.StageConfig {
        return stageConfig
    }

    fun getVipInfo(): Member.VipInfo? {
        return vipInfo
    }

    fun getExpireStatus(): Int {
        //过期：< 当前时间 即将过期 : 过期时间 - 当前时间 < 7天 非过期： 过期时间 - 当前时间 > 7天
        val expire = expireTime.time - System.currentTimeMillis()
        // The integer division truncates, so 6.9 days left gives day 6 and status 2, while 7 days
        // and 1 hour gives day 7 and status 1.
        val day = (expire / 1000 / 3600 / 24).toInt()
        return when {
            // Checked first, so a date at or before now gives status 3.
            expire <= 0 -> {
                3
            }
            day < 7 -> {
                2
            }
            else -> {
                1
            }
        }

    }

    fun hasActions(): Boolean {
        return getActionTypes().isNotEmpty()
    }

    fun hasVipInfo(): Boolean {
        return vipInfo != null
    }

    companion object
}
