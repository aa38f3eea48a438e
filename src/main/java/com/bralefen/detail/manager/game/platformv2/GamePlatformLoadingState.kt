/*
 * Snapshot of one loading step passed to loadingListener. Construction throws for any stage
 * outside the eight listed names.
 */
package com.bralefen.detail.manager.game.platformv2

data class GamePlatformLoadingState(
    val stage: String,
    val completedBytes: Long,
    val totalBytes: Long,
    val retryable: Boolean,
    val errorReport: GamePlatformErrorReport?
) {
    init {
        require(
            stage in setOf(
                "checking",
                "downloading",
                "verifying",
                "installing",
                "launching",
                "ready",
                "retryable_error",
                "terminal_error"
            )
        )
        // A totalBytes of 0 skips the upper bound, so 500 completed of 0 passes, while 500 of 400
        // fails.
        require(completedBytes >= 0 && totalBytes >= 0 && (totalBytes == 0L || completedBytes <= totalBytes))
    }
}
