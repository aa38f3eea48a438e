/*
 * Hands sign requests straight to the injected service, and the identity transform gives onResult
 * the ClubSignResult unchanged.
 */
package com.bralefen.fansgroup.tasks.usecase

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.kotlin.UseCase

class ClubSignUseCase(
    private val service: GetService<ClubSignParams, ClubSignResult>
) : UseCase<ClubSignResult, ClubSignParams>() {

    override fun run(params: ClubSignParams, onResult: (Either<Failure, ClubSignResult>) -> Unit) {
        service.run(params, onResult) { it }
    }
}
