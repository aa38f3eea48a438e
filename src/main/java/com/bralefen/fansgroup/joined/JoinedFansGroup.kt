/*
 * Holds the data for one fan group the user has joined and derives display flags from it.
 * expiryLevel is computed lazily, once, from the current clock on first access. memberTypes,
 * maxLevelCheck and chatEligible all read it, so every derived flag reflects that same moment.
 * withChatState returns a copy, and a copy gets fresh lazy values computed when they are first
 * read.
 */
package com.bralefen.fansgroup.joined

import com.bralefen.fansgroup.FansType
import com.bralefen.fansgroup.beanv2.ClubInfo
import com.bralefen.fansgroup.chat.GroupChat
import com.bralefen.fansgroup.viewv2.FansGroupLevelLabelV2
import java.util.Date

data class JoinedFansGroup(
    val live_id: String,
    val groupId: String,
    val anchorId: String,
    val avatar: String,
    val stageConfig: ClubInfo.StageConfig,
    val accompanyDays: Long,                 //陪伴天数
    val anchorName: String,                  //主播昵称
    val qinminzhi: Long,
    val expireDate: Date,
    val groupChat: GroupChat?,
    val labelData: FansGroupLevelLabelV2.LabelData, // 标签数据
    val clubMember: Int = 1,
    val myAvatar : String,                     // 自己的头像
    val upgradeScoreGap: Long,              // 升级需要的卿民值
    val levelScore: Long,                    // 自己的卿民值
    val targetLevelScore: Long,             // 达到下一等级需要的卿民值
    val type: FansType = FansType.COMMON,
    val hasAutoCharge: Boolean = false,      // 是否自动续费
): JoinedItem() {
    // 是否达到下一级 卿民值
    private val levelReached: Boolean = levelScore >= targetLevelScore
    /**
     * Lazy values are computed on first read, not at construction, so their results depend on when
     * they are first used.
     */
    val memberTypes by lazy { buildMemberType(this) }
    private val maxLevelCheck by lazy { maxLevel(this) }
    private val chatEligible by lazy { chatEligible(this) }
    val expiryLevel by lazy {
        // 有限期级别: 1 = 7天以上, 2 = 不足7天, 3 = 已过期
        val leftTime = expireDate.time - System.currentTimeMillis()
        // Integer division truncates, so 6.9 days left gives 6 (level 2) and exactly 7 days gives
        // level 1.
        val day: Int = (leftTime / 1_000 / 60 / 60 / 24).toInt()
        // Checked before day because any non-positive leftTime also gives day below 7 and would
        // otherwise fall into level 2.
        if (leftTime <= 0L) {
            3
        } else if (day < 7) {
            2
        } else {
            1
        }
    }

    private fun maxLevel(group: JoinedFansGroup): Boolean {
        // True exactly when the group has expired.
        return group.expiryLevel == 3
    }

    /**
     * Always yields one or two entries: 1 when not expired or 2 when expired, plus 3 when
     * auto-renewal is on.
     */
    private fun buildMemberType(group: JoinedFansGroup): List<Int> {
        val result = mutableListOf<Int>()
        when(group.expiryLevel){
            1, 2 -> result.add(1)
            3 -> result.add(2)
        }

        if (group.hasAutoCharge) {
            result.add(3)
        }
        return result
    }

    /**
     * Needs both a chat and an unexpired group.
     */
    private fun chatEligible(group: JoinedFansGroup): Boolean {
        return group.groupChat != null
                && group.expiryLevel != 3
    }

    fun hasGroupChat(): Boolean {
        return groupChat != null
    }

    fun hasMemberTypes() = memberTypes.isNotEmpty()

    fun isMaxLevel() = maxLevelCheck

    fun isLevelReached(): Boolean {
        return levelReached
    }

    fun isChatEligible() = chatEligible

    /**
     * A group without a chat is returned as the same instance, unchanged.
     */
    fun withChatState(state: Int): JoinedFansGroup {
        return if (groupChat == null) {
            this
        } else {
            val newGroupChat = groupChat.copy(state = state)
            return copy(groupChat = newGroupChat)
        }
    }

    companion object
}
