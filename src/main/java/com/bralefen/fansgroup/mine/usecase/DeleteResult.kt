/*
 * Result of deleting all expired groups: the toast message to show.
 */
package com.bralefen.fansgroup.mine.usecase

data class DeleteResult(val toast: String)
