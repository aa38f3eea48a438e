package com.bralefen.bossclub.main.entity.page

import com.bralefen.bossclub.joined.usercase.MemberLevelData

/**
 * The user's membership in a club, as the club page answers it: who the member is, whether the
 * membership is active, the member's level, and for how many days no gift was sent.
 */
class BossClubMemberData {
    var userInfo: BossClubUserInfo? = null
    var isActive: Boolean = false
    var memberLevelData: MemberLevelData? = null
    var unSendGiftDay: Long = 0L
}
