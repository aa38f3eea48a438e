package com.bralefen.fansgroup

import com.bralefen.XpackConfig
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.network.ClubService

/**
 * 取消佩戴超级粉丝LOGO: takes off the logo of one club. Only success or failure matters, the
 * answer's body is not read.
 */
object WearFansLabelCancelService : ClubService<Unit, WearFansLabelParams>(
    "/Club/cancelWearSuperFansLogo?f=${XpackConfig.getAppFlag()}",
    { Unit }
) {
    fun cancel(params: WearFansLabelParams, onResult: (Either<Failure, Unit>) -> Unit) {
        fetch(params, onResult)
    }
}
