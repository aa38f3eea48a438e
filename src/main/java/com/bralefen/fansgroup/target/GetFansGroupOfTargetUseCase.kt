/*
 * Use case for the target screen. run loads the target task bean through the injected service.
 * openMissionTask instead calls FansGroupManagerV2 directly and reports a message-bearing failure.
 */
package com.bralefen.fansgroup.target

import com.bralefen.fansgroup.FansGroupManagerV2
import com.bralefen.fansgroup.bean.targetbean.TargetTaskBean
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.kotlin.UseCase
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.lidroid.xutils.BaseBean

class GetFansGroupOfTargetUseCase(getFansGroupOfTargetService: GetService<GetFansGroupOfTargetParams, TargetTaskBean>) : UseCase<TargetTaskBean, GetFansGroupOfTargetParams>() {

    private val service: GetService<GetFansGroupOfTargetParams, TargetTaskBean> = getFansGroupOfTargetService

    override fun run(params: GetFansGroupOfTargetParams, onResult: (Either<Failure, TargetTaskBean>) -> Unit) {
        // The identity transform makes the service's T equal TargetTaskBean, so the bean reaches
        // onResult unchanged.
        service.run(params, onResult) { it }
    }

    /**
     * Does not go through the injected service, so swapping the service leaves this call
     * unaffected.
     */
    fun openMissionTask(onResult: (Either<Failure.MsgFailure, BaseBean>) -> Unit) {
        FansGroupManagerV2.getInstance().openMissionTask(object : ModelRequestListener<BaseBean> {
            override fun onFailure(e: HttpError?, errno: Int, errmsg: String?, detail: BaseBean?) {
                // A null errmsg becomes "", so the failure always carries a non-null message.
                onResult(Either.Left(Failure.MsgFailure(errmsg.orEmpty())))
            }

            override fun onResponse(`object`: BaseBean?) {
                val result = when (`object`) {
                    // A null body is reported as a failure with an empty message, which is the
                    // same result a null errmsg produces.
                    null -> Either.Left(Failure.MsgFailure(""))
                    else -> Either.Right(`object`)
                }
                onResult(result)
            }

            override fun onAsyncResponse(`object`: BaseBean?) {
            }
        })
    }
}
