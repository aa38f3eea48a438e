/*
 * Quits a fan group through an injected GetServiceE. run converts QuitFansGroupParams into
 * QuitGroupService.Params with the extension at the bottom and fetches. On success, deliverResult
 * maps the service result to a QuitFansGroupResult holding its toast and offset before calling
 * onResult.
 */
package com.bralefen.fansgroup.joined.usecase

import com.bralefen.fansgroup.joined.service.QuitGroupService
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetServiceE
import com.bralefen.kotlin.UseCase
import com.bralefen.kotlin.map

class QuitFansGroupUseCase(private val quitService: GetServiceE<QuitGroupService.Params, QuitGroupService.Result>) :
    UseCase<QuitFansGroupResult, QuitFansGroupParams>() {


    private fun deliverResult(
        onResult: (Either<Failure, QuitFansGroupResult>) -> Unit,
        either: Either<Failure, QuitGroupService.Result>
    ) {
        onResult(either.map(this::toQuitFansGroupResult))
    }

    private fun toQuitFansGroupResult(it: QuitGroupService.Result) =
        QuitFansGroupResult(it.toast, it.offset)


    override fun run(
        params: QuitFansGroupParams,
        onResult: (Either<Failure, QuitFansGroupResult>) -> Unit
    ) {
        // The service's Either is mapped through deliverResult rather than passed straight on, so
        // callers only see toast and offset.
        quitService.fetch(
            params.toQuitGroupParams()
        ) {
            deliverResult(onResult, it)
        }
    }
}

/**
 * Copies anchorId and offset unchanged, including an empty default offset.
 */
fun QuitFansGroupParams.toQuitGroupParams() =
    QuitGroupService.Params(anchorId, offset)
