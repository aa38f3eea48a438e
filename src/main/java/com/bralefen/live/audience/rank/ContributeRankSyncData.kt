package com.bralefen.live.audience.rank

/**
 * Value of the "liveContributeRank" sync key: the room's contributors, best first, by user id.
 */
class ContributeRankSyncData {
    @JvmField
    var list: List<String>? = null
}
