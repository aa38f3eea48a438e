/*
 * Models the two kinds of task rows: an avatar strip, and a club task with an icon, text and
 * progress counts.
 */
package com.bralefen.bossclub.task

sealed class SealedBossClubTask {
    data class TaskToday constructor(
        val avatars: List<String>
    ) : SealedBossClubTask()

    data class TaskClub constructor(
        val icon: String,
        val title: String,
        val desc: String,
        val progress: Progress
    ) : SealedBossClubTask() {
        /**
         * progress and max are both Long and are never checked against each other.
         */
        data class Progress constructor(
            val progress: Long,
            val max: Long
        )
    }
}
