package com.bralefen.fansgroup

import com.bralefen.XpackConfig
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.network.ClubService

/**
 * 佩戴超级粉丝LOGO: wears the logo of one club. Only success or failure matters, the answer's body
 * is not read.
 */
object WearFansLabelService : ClubService<Unit, WearFansLabelParams>(
    "/Club/wearSuperFansLogo?f=${XpackConfig.getAppFlag()}",
    { Unit }
) {
    fun wear(params: WearFansLabelParams, onResult: (Either<Failure, Unit>) -> Unit) {
        fetch(params, onResult)
    }
}
