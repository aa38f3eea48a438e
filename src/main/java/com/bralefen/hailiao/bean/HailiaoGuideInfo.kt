package com.bralefen.hailiao.bean

/** The sea chat guide (Hailiao/GUIDE_INFO): users online and the users being matched. */
class HailiaoGuideInfo {
    var living_num: Long = 0
    var matching_users: List<MatchingUser>? = null

    class MatchingUser {
        var uid: String? = null
        var avatar: String? = null
    }
}
