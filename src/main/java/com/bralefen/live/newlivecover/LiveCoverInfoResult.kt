package com.bralefen.live.newlivecover

/**
 * When built by LiveCoverInfoUseCase, success is always true. Failures arrive as Either.Left
 * instead.
 */
data class LiveCoverInfoResult(
    val success: Boolean,
    val response: LiveCoverData
)
