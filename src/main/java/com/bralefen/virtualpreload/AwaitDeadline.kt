/*
 * Runs the deadline's timeout wait as a suspending watchdog body.
 */
package com.bralefen.virtualpreload

internal suspend fun watchdog(deadline: VirtualPreparationDeadline) {
    deadline.awaitTimeout()
}
