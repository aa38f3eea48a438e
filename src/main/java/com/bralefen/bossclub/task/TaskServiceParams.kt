/*
 * Carries a room id as request parameters, storing it under "roomId" when the object is built.
 */
package com.bralefen.bossclub.task

import com.bralefen.kotlin.ParamsAny

data class TaskServiceParams(
    val roomId: String
) : ParamsAny() {
    init {
        params()["roomId"] = roomId
    }
}
