/*
 * Task query parameters. The init block copies the ids and a fixed f value into the inherited
 * params map, while joinedStatus, level and showGifts stay properties only.
 */
package com.bralefen.fansgroup.tasks.usecase

import com.bralefen.kotlin.Params

data class GetTaskParams(
    val anchorId: String,
    val clubId: String,
    val uid: String,
    val joinedStatus: Int,
    val level: Int,
    val showGifts: Boolean
) : Params() {
    init {
        params.put("anchor_uid", anchorId)
        params.put("club_id", clubId)
        params.put("uid", uid)
        params.put("f", "android_new")
    }
}
