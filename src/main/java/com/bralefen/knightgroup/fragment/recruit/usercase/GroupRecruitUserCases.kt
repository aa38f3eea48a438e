package com.bralefen.knightgroup.fragment.recruit.usercase

import com.bralefen.knightgroup.NetManagerUtils
import com.bralefen.knightgroup.fragment.recruit.SealedGroupRecruit
import com.bralefen.knightgroup.fragment.recruit.entity.GroupRecruitApplyAllEntity
import com.bralefen.knightgroup.fragment.recruit.entity.GroupRecruitListEntity
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener

/** A page request: the offset, the page size, the search key and the list shown so far. */
data class GroupRecruitSyncParams(
    val offset: String,
    val limit: String,
    val recruitKey: String,
    val currentList: List<SealedGroupRecruit>
)

data class GroupRecruitAllSyncParams(val recruitKey: String)

/** What applying to every group gave. */
sealed class RecruitApplyAllStatus {
    data class ApplySuccess(val entity: GroupRecruitApplyAllEntity) : RecruitApplyAllStatus()
    data class ApplyFailed(val failure: Failure) : RecruitApplyAllStatus()
}

/**
 * A listener that hands the answer on as an Either: a failure with its code and message, a missing
 * body as ServerError. Inline and reified, so each listener names its model class for the request.
 */
private inline fun <reified T> eitherListener(noinline onResult: (Either<Failure, T>) -> Unit) = object : ModelRequestListener<T> {
    override fun onAsyncResponse(bean: T?) {}

    override fun onResponse(bean: T?) {
        onResult(if (bean == null) Either.Left(Failure.ServerError()) else Either.Right(bean))
    }

    override fun onFailure(e: HttpError?, errno: Int, msg: String?, bean: T?) {
        onResult(Either.Left(Failure.FailureCodeMsg(errno, msg ?: "")))
    }
}

/** Loads one page of the recruiting groups (KnightGroup/recruitList). */
class GroupRecruitSyncUserCase : UseCase<GroupRecruitListEntity, GroupRecruitSyncParams>() {
    override fun run(params: GroupRecruitSyncParams, onResult: (Either<Failure, GroupRecruitListEntity>) -> Unit) {
        NetManagerUtils.getRecruitList(params.offset, params.limit, params.recruitKey, eitherListener(onResult))
    }
}

/** Applies to every recruiting group (KnightGroup/applyAllRecruit). */
class GroupRecruitAllSyncUserCase : UseCase<GroupRecruitApplyAllEntity, GroupRecruitAllSyncParams>() {
    override fun run(params: GroupRecruitAllSyncParams, onResult: (Either<Failure, GroupRecruitApplyAllEntity>) -> Unit) {
        NetManagerUtils.applyAllRecruit(params.recruitKey, eitherListener(onResult))
    }
}
