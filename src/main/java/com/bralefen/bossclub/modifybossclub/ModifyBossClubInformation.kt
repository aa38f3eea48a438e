/*
 * Use case that hands its params and result callback straight to BossClubModifyClubName and adds
 * no logic of its own.
 */
package com.bralefen.bossclub.modifybossclub

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.lidroid.xutils.BaseBean

class ModifyBossClubInformation : UseCase<BaseBean, ModifyBossClubNameParams>() {

    override fun run(params: ModifyBossClubNameParams, onResult: (Either<Failure, BaseBean>) -> Unit) {
        BossClubModifyClubName.run(params, onResult)
    }
}
