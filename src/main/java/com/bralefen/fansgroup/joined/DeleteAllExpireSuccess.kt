/*
 * Success outcome of deleting all expired groups, carrying the delete result.
 */
package com.bralefen.fansgroup.joined

import com.bralefen.fansgroup.joined.usecase.DeleteResult

data class DeleteAllExpireSuccess(val deleteResult: DeleteResult) : DeleteAllExpireStatus()
