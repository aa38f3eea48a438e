/*
 * Turns the callback-based getTargetTask request on FansGroupManagerV2 into a single Either
 * result. Any failure callback becomes ServerError, and errno and errmsg are dropped. A null body
 * also becomes ServerError. Any other body goes through the caller's transform and is returned as
 * Right, so the generic T lets callers map the bean before it arrives.
 */
package com.bralefen.fansgroup.target

import com.bralefen.fansgroup.FansGroupManagerV2
import com.bralefen.fansgroup.bean.targetbean.TargetTaskBean
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener

class GetFansGroupOfTargetServiceImpl : GetService<GetFansGroupOfTargetParams, TargetTaskBean> {
    override fun <T> run(params: GetFansGroupOfTargetParams, onResult: (Either<Failure, T>) -> Unit, transform: (TargetTaskBean) -> T) {
        FansGroupManagerV2.getInstance().getTargetTask(params.getAnchorUid(), object : ModelRequestListener<TargetTaskBean> {
            override fun onFailure(e: HttpError?, errno: Int, errmsg: String?, detail: TargetTaskBean?) {
                onResult(Either.Left(Failure.ServerError()))
            }

            override fun onResponse(`object`: TargetTaskBean?) {
                val result = when (`object`) {
                    null -> Either.Left(Failure.ServerError())
                    else -> Either.Right(transform(`object`))
                }
                onResult(result)
            }

            // Left empty, so onResult is invoked only from onFailure or onResponse.
            override fun onAsyncResponse(`object`: TargetTaskBean?) {
            }
        })
    }
}
