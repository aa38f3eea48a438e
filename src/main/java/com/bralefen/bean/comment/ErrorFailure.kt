package com.bralefen.bean.comment

import com.bralefen.kotlin.Failure

/**
 * A request that the server answered with an error: its errno and message, so that callers can
 * tell the causes of a failure apart.
 */
data class ErrorFailure(val errno: Int, val msg: String?) : Failure.FeatureFailure()
