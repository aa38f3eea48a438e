package com.bralefen.fansgroup.joined

/**
 * Outcome of deleting a single expired group.
 */
sealed class DeleteGroupStatus
