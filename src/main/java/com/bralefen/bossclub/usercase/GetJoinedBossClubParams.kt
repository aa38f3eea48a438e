package com.bralefen.bossclub.usercase

import com.bralefen.kotlin.ParamsAny

/** A page of the joined clubs: from offset, limit clubs. */
class GetJoinedBossClubParams(val offset: Int, val limit: Int) : ParamsAny() {
    init {
        params()["offset"] = offset
        params()["limit"] = limit
    }
}
