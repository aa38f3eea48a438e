package com.bralefen.bossclub.task

import com.bralefen.XpackConfig
import com.bralefen.bossclub.core.BossClubService
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import org.json.JSONObject

/**
 * The boss club's tasks of a room (BossClub/getTaskList): today's row (the avatars of who did
 * today's tasks) first, then one row per club task with its progress.
 */
class BossClubTaskUseCase : UseCase<List<SealedBossClubTask>, TaskServiceParams>() {

    override fun run(params: TaskServiceParams, onResult: (Either<Failure, List<SealedBossClubTask>>) -> Unit) {
        TaskService.run(params, onResult)
    }

    private object TaskService : BossClubService<List<SealedBossClubTask>, TaskServiceParams>(
        "/BossClub/getTaskList?f=" + XpackConfig.getFlag(),
        ::parseTasks
    )
}

/** Reads the "today" avatars and the "list" of tasks; a missing part gives no row. */
internal fun parseTasks(data: JSONObject): List<SealedBossClubTask> {
    val rows = ArrayList<SealedBossClubTask>()
    data.optJSONObject("today")?.optJSONArray("avatars")?.let { array ->
        rows += SealedBossClubTask.TaskToday((0 until array.length()).map { array.optString(it) })
    }
    val list = data.optJSONArray("list")
    if (list != null) {
        for (i in 0 until list.length()) {
            val task = list.optJSONObject(i) ?: continue
            rows += SealedBossClubTask.TaskClub(
                task.optString("icon"),
                task.optString("title"),
                task.optString("desc"),
                SealedBossClubTask.TaskClub.Progress(task.optLong("progress"), task.optLong("max"))
            )
        }
    }
    return rows
}
