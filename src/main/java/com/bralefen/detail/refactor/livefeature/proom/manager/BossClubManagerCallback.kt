package com.bralefen.detail.refactor.livefeature.proom.manager

import com.bralefen.detail.refactor.livefeature.proom.bean.BossClubIsMemberResultBean

/** Told the answer of each boss-club membership query of the room (null when it failed). */
interface BossClubManagerCallback {
    fun onBossClubMemberStatus(bean: BossClubIsMemberResultBean?)
}
