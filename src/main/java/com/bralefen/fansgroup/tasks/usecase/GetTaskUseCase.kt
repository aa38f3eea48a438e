package com.bralefen.fansgroup.tasks.usecase

import com.bralefen.bean.AuthorGroupBean
import com.bralefen.fansgroup.bean.ClubMemberTaskBean
import com.bralefen.fansgroup.beanv2.FansGroupPriceBean
import com.bralefen.fansgroup.charge.GetChargeParams
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.kotlin.UseCase

/**
 * The rows of the group's task list. A member (joinedStatus 1) gets the tasks of the memberTasks
 * answer (not the headline task, id "0"), the anchor's group chat when there is one (state 1 when
 * the user is in it, else 2) and the charge options; anyone else gets the not-a-fan row and the
 * charge options. A failed task request fails the list; failed charge options give a failed
 * charge row; a failed group-chat request leaves that row out.
 */
class GetTaskUseCase(
    private val taskService: GetService<GetTaskParams, ClubMemberTaskBean>,
    private val clubIsSignService: GetService<ClubIsSignParams, Boolean>,
    private val authorGroupService: GetService<AuthorGroupParams, AuthorGroupBean>,
    private val chargeService: GetService<GetChargeParams, List<FansGroupPriceBean>>
) : UseCase<List<TaskListItem>, GetTaskParams>() {

    override fun run(params: GetTaskParams, onResult: (Either<Failure, List<TaskListItem>>) -> Unit) {
        if (params.joinedStatus != 1) {
            loadCharge(params) { charge -> onResult(Either.Right(listOf(NotFansHolder, charge))) }
            return
        }
        taskService.run(params, { tasks: Either<Failure, List<Task>> ->
            tasks.fold({ onResult(Either.Left(it)) }) { taskRows ->
                authorGroupService.run(AuthorGroupParams(params.anchorId), { group: Either<Failure, GroupChat?> ->
                    loadCharge(params) { charge ->
                        val rows = mutableListOf<TaskListItem>()
                        rows.addAllNotNull(taskRows)
                        rows.addNotNull(group.fold({ null }) { it })
                        rows.add(charge)
                        onResult(Either.Right(rows))
                    }
                }) { bean -> if (bean.gid == 0L) null else GroupChat(bean.gid, bean.name.orEmpty(), bean.avatar.orEmpty(), if (bean.isIn) 1 else 2) }
            }
        }) { bean -> bean.task.orEmpty().filter { it.id != "0" }.map { Task.from(it) } }
    }

    private fun loadCharge(params: GetTaskParams, onCharge: (ChargeInfo) -> Unit) {
        chargeService.run(GetChargeParams(params.anchorId), { prices: Either<Failure, List<ChargeInfoItem>> ->
            onCharge(prices.fold({ ChargeInfo(emptyList(), params.level, isFailure = true) }) {
                if (it.isEmpty()) ChargeInfo(emptyList(), params.level, isFailure = true) else ChargeInfo(it, params.level)
            })
        }) { beans -> beans.map { ChargeInfoItem(it.amount, it.day, it.ratio, it.is_show) } }
    }
}
