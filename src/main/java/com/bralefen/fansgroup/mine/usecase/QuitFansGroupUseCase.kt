/*
 * Quits a fans group. It turns the params into service params and calls the injected service. A
 * successful service result becomes a QuitFansGroupResult with the same toast and offset, and a
 * failure passes through to onResult unchanged.
 */
package com.bralefen.fansgroup.mine.usecase

import com.bralefen.fansgroup.mine.service.QuitGroupService
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetServiceE
import com.bralefen.kotlin.UseCase
import com.bralefen.kotlin.map

class QuitFansGroupUseCase(private val quitService: GetServiceE<QuitGroupService.Params, QuitGroupService.Result>)
    : UseCase<QuitFansGroupResult, QuitFansGroupParams>() {

    override fun run(params: QuitFansGroupParams, onResult: (Either<Failure, QuitFansGroupResult>) -> Unit) =
        quitService(params.buildServiceParams()) {
            onResult(it.map { result ->
                QuitFansGroupResult(result.toast, result.offset)
            })
        }
}
