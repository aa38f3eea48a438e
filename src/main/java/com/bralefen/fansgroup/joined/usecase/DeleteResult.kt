/*
 * Holds only the toast text taken from the delete-all service result.
 */
package com.bralefen.fansgroup.joined.usecase

data class DeleteResult(val toast: String)
