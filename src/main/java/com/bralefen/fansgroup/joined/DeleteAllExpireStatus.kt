/*
 * Root of the success and failure outcomes of deleting all expired groups.
 */
package com.bralefen.fansgroup.joined

sealed class DeleteAllExpireStatus
