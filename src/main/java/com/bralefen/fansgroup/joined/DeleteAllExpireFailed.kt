/*
 * Failure outcome of deleting all expired groups, carrying the failure.
 */
package com.bralefen.fansgroup.joined

import com.bralefen.kotlin.Failure

data class DeleteAllExpireFailed(val failure: Failure) : DeleteAllExpireStatus()
