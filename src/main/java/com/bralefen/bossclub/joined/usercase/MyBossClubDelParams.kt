package com.bralefen.bossclub.joined.usercase

import com.bralefen.kotlin.ParamsAny

/** The club to leave: its room. */
class MyBossClubDelParams(val roomId: String) : ParamsAny() {
    init {
        params()["roomId"] = roomId
    }
}
