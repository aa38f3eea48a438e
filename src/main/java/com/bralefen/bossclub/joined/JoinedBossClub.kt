/*
 * Holds one joined club as a row of the joined-club list.
 */
package com.bralefen.bossclub.joined

import com.bralefen.bossclub.joined.usercase.MemberLevelData
import com.bralefen.bossclub.main.GroupChat
import com.bralefen.bossclub.main.entity.page.BossClubLevelData

data class JoinedBossClub(
    val avatar: String?,
    val roomId: String,
    val joinday: Long,
    val room_name: String,
    val myClubRank: Long,
    val expireDate: Int,
    val groupChat: GroupChat,
    val status: Int,
    val roomStatus: Int,
    val labelData: MemberLevelData?,
    val liveId: String,
    val clubLevelData: BossClubLevelData,
    val gName: String
) : JoinedItem() {
    /**
     * Read from groupChat on first access and kept after that.
     */
    val canShowChat: Boolean by lazy { groupChat.exists }
    /**
     * Fixed at construction: true only when status is 2.
     */
    val isStatusFlag: Boolean = status == 2
}
