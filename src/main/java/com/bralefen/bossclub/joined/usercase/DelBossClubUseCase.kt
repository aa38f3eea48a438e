package com.bralefen.bossclub.joined.usercase

import com.bralefen.XpackConfig
import com.bralefen.bossclub.core.BossClubService
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase

/** Leaves a joined club (BossClub/delMyBossClub); the answer's message is handed on. */
class DelBossClubUseCase : UseCase<DelBossClubUseCase.DelResult, MyBossClubDelParams>() {

    class DelResult(val errmsg: String)

    override fun run(params: MyBossClubDelParams, onResult: (Either<Failure, DelResult>) -> Unit) {
        DelService.run(params, onResult)
    }

    private object DelService : BossClubService<DelResult, MyBossClubDelParams>(
        "/BossClub/delMyBossClub?f=" + XpackConfig.getFlag(),
        { DelResult(it.optString("errmsg")) },
        checkData = false
    )
}
