package com.bralefen.bossclub.joined.usercase

/**
 * A page of the clubs the user joined: the clubs, the cursor of the next page and whether one
 * follows.
 */
class MyJoinedClubListData {
    var list: List<MyJoinedBossClubInfo> = emptyList()
    var offset: Int = 0
    var more: Boolean = false
}
