/*
 * Confirms a family agent by passing the given parameters straight to ConfirmFamilyAgentService
 * and returning its Either result unchanged. ConfirmResult is a separate shape holding either a
 * success uid or a Failure.
 */
package com.bralefen.me.anchor.family

import androidx.compose.runtime.internal.StabilityInferred
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.me.anchor.family.entity.ConfirmFamilyAgentEntity

@StabilityInferred(parameters = 1)
class ConfirmFamilyAgentUseCase : UseCase<ConfirmFamilyAgentEntity, ConfirmFamilyAgentService.Param>() {

    /**
     * No mapping happens here: the caller's own onResult becomes the service callback.
     */
    override fun execute(params: ConfirmFamilyAgentService.Param, onResult: (Either<Failure, ConfirmFamilyAgentEntity>) -> Unit) {
        ConfirmFamilyAgentService.request(params, onResult)
    }

    @StabilityInferred(parameters = 1)
    sealed class ConfirmResult {
        @StabilityInferred(parameters = 1)
        data class Success(val uid: String) : ConfirmResult()

        @StabilityInferred(parameters = 0)
        data class Failed(val failure: com.bralefen.kotlin.Failure) : ConfirmResult()
    }
}
