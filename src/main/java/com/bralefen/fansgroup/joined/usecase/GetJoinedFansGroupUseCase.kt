/*
 * Loads the joined fan group list by passing the params to the injected GetServiceE. The service's
 * Either is returned to the caller without any conversion.
 */
package com.bralefen.fansgroup.joined.usecase

import com.bralefen.fansgroup.beanv3.JoinedClubInfoList
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetServiceE
import com.bralefen.kotlin.UseCase

class GetJoinedFansGroupUseCase(private val service: GetServiceE<GetJoinedFansGroupParams, JoinedClubInfoList>) :
    UseCase<JoinedClubInfoList, GetJoinedFansGroupParams>() {


    /**
     * onResult is handed directly to the service, so whatever Either the service produces reaches
     * the caller as is.
     */
    override fun run(
        params: GetJoinedFansGroupParams,
        onResult: (Either<Failure, JoinedClubInfoList>) -> Unit
    ) {
        service.fetch(params, onResult)
    }


}
