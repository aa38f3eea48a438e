package com.bralefen.fansgroup.joined

import com.bralefen.fansgroup.joined.usecase.DeleteSingleExpireGroupUseCase

/**
 * Single delete succeeded, carrying the use case result.
 */
data class DeleteSuccess(val result: DeleteSingleExpireGroupUseCase.Result) : DeleteGroupStatus()
