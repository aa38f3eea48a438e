package com.bralefen.bossclub.joined.usercase

import com.bralefen.bossclub.main.entity.page.BossClubGroupData
import com.bralefen.bossclub.main.entity.page.BossClubLevelData

/**
 * One club of the user's joined-clubs list: the room (id, name, icon, live id and state), when the
 * user joined and until when the membership runs, the user's score and level in the club, the
 * club's level and its group chat.
 */
class MyJoinedBossClubInfo {
    var roomId: String = ""
    var roomName: String? = null
    var roomIcon: String? = null
    var liveId: String? = null
    var roomStatus: Int = 0
    var status: Int = 0
    var joinDay: Long? = null
    var expireDay: Int = 0
    var memberScore: Long = 0L
    var memberLevelData: MemberLevelData? = null
    var clubLevelData: BossClubLevelData = BossClubLevelData()
    var groupData: BossClubGroupData? = null
}
