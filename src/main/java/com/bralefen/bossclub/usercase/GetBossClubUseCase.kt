package com.bralefen.bossclub.usercase

import com.bralefen.XpackConfig
import com.bralefen.bossclub.core.BossClubService
import com.bralefen.bossclub.joined.usercase.MyJoinedClubListData
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.google.gson.Gson

/** A page of the clubs the user joined (BossClub/getMyJoinedBossClub). */
class GetBossClubUseCase : UseCase<MyJoinedClubListData, GetJoinedBossClubParams>() {

    override fun run(params: GetJoinedBossClubParams, onResult: (Either<Failure, MyJoinedClubListData>) -> Unit) {
        JoinedService.run(params, onResult)
    }

    private object JoinedService : BossClubService<MyJoinedClubListData, GetJoinedBossClubParams>(
        "/BossClub/getMyJoinedBossClub?f=" + XpackConfig.getFlag(),
        { Gson().fromJson(it.toString(), MyJoinedClubListData::class.java) }
    )
}
