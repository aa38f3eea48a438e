package com.bralefen.bossclub.main.entity.page

/**
 * 老板团的群聊: the group chat of a club (gid 0 when the club has none), its name and avatar, and
 * whether the user is in it or has applied to it.
 */
class BossClubGroupData {
    var gid: Long = 0L
    var gname: String = ""
    var avatar: String? = null
    var isMember: Boolean = false
    var isApply: Boolean = false

    fun isExists(): Boolean = gid != 0L
}
