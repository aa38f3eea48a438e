package com.bralefen.bossclub.rank.entity

/**
 * 老板团月榜: one page of the month rank of party rooms. Each row names its room, the room's score,
 * how many bosses its club has and the club's level.
 */
class ProomRankEntity {
    var rankInfo: List<RankInfo>? = null
    var more: Boolean = false

    class RankInfo {
        var roomInfo: RoomInfo? = null
        var score: Long = 0L
        var bossNum: Long = 0L
        var clubLevel: Int = 0
    }

    class RoomInfo {
        var roomId: String? = null
        var roomName: String? = null
        var roomIcon: String? = null
    }
}
