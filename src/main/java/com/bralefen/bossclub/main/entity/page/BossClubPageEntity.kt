package com.bralefen.bossclub.main.entity.page

/**
 * The answer of /BossClub/getPageClubInfo: the room's club (name, level, member count, month
 * rank), the user's role in it, the user's membership and the club's group chat.
 */
class BossClubPageEntity {
    var roomName: String = ""
    var roomIcon: String = ""
    var clubName: String = ""
    var memberNum: Long = 0L
    var rankNum: String = ""
    var isAuthor: Boolean = false
    var isMember: Boolean = false
    var isActive: Boolean = false
    var clubLevelData: BossClubLevelData = BossClubLevelData()
    var memberInfo: BossClubMemberData? = null
    var groupData: BossClubGroupData? = null
}
