/*
 * Fetches the joined club list by passing the params' start and length to FansGroupManagerV2's
 * shared instance. GetFansGroupOfMineListener then turns the response into the caller's Either
 * result.
 */
package com.bralefen.fansgroup.mine.service

import com.bralefen.fansgroup.FansGroupManagerV2
import com.bralefen.fansgroup.beanv2.MyJoinedClubListData
import com.bralefen.fansgroup.mine.usecase.GetFansGroupOfMineParams
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService

internal class GetFansGroupOfMineServiceImpl : GetService<GetFansGroupOfMineParams, MyJoinedClubListData> {

    /**
     * transform runs only on a non-null response; null bodies and failures skip it.
     */
    override fun <T> run(
            params: GetFansGroupOfMineParams,
            onResult: (Either<out Failure, out T>) -> Unit,
            transform: (MyJoinedClubListData) -> T
    ) {
        FansGroupManagerV2.getInstance().getMyJoinedClubList(params.start, params.length, GetFansGroupOfMineListener(transform, onResult))
    }
}
