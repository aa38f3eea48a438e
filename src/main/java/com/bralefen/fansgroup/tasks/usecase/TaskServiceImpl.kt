/*
 * Fetches a member's task data through the shared FansGroupManagerV2 instance and hands the caller
 * an Either: either a server-error Failure or the bean mapped by the caller's transform. The
 * result reaches onResult through the listener callbacks, not as a return value.
 */
package com.bralefen.fansgroup.tasks.usecase

import com.bralefen.fansgroup.FansGroupManagerV2
import com.bralefen.fansgroup.bean.ClubMemberTaskBean
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Either.Left
import com.bralefen.kotlin.Either.Right
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener

/**
 * 依赖于FansGroupManagerV2，集中来做FansGroupManagerV2相关的业务逻辑。
 */
class TaskServiceImpl: GetService<GetTaskParams, ClubMemberTaskBean> {
    override fun <T> run(
        params: GetTaskParams,
        onResult: (Either<Failure, T>) -> Unit,
        transform: (ClubMemberTaskBean) -> T
    ) {
        FansGroupManagerV2.getInstance().getMemberTasks(params.anchorId, params.clubId, params.uid, object: ModelRequestListener<ClubMemberTaskBean> {
            override fun onResponse(bean: ClubMemberTaskBean?) {
                // A missing body counts as a server error, so transform never receives null.
                val result = when {
                    bean == null -> Left(Failure.ServerError())
                    else -> Right(transform(bean))
                }
                onResult(result)
            }

            // Async responses are ignored; only onResponse and onFailure report a result.
            override fun onAsyncResponse(bean: ClubMemberTaskBean?) {
            }

            // Every failure, whatever its error or errno, maps to the same ServerError.
            override fun onFailure(error: HttpError?, errno: Int, message: String?, bean: ClubMemberTaskBean?) {
                onResult(Left(Failure.ServerError()))
            }
        })
    }
}
