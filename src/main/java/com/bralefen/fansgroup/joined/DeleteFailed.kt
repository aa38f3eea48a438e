package com.bralefen.fansgroup.joined

import com.bralefen.kotlin.Failure

/**
 * Single delete failed, carrying the failure.
 */
data class DeleteFailed(val failure: Failure) : DeleteGroupStatus()
