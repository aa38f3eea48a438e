/*
 * Outcome of a sign request, taken from the is_sign value in the response.
 */
package com.bralefen.fansgroup.tasks.usecase

data class ClubSignResult(
    val success: Boolean
)
