/*
 * Use case that hands the remark change to an injected service, using an identity transform so the
 * result type is unchanged.
 */
package com.bralefen.user.net

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.kotlin.UseCase

class ModifyUserRemarkRequest(
    private val service: GetService<ModifyUserRemarkParams, ModifyUserRemarkResult>
) : UseCase<ModifyUserRemarkResult, ModifyUserRemarkParams>() {
    override fun run(
        params: ModifyUserRemarkParams,
        onResult: (Either<Failure, ModifyUserRemarkResult>) -> Unit
    ) {
        // Success and failure reach onResult exactly as the service reports them.
        service.run(params, onResult) { it }
    }
}
