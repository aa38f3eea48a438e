package com.bralefen.fansgroup

import com.bralefen.kotlin.ParamsAny
import com.bralefen.network.ClubService

/**
 * The requests to join an anchor's fans group (Club/getApplyList): whether the list could be
 * read for that anchor.
 */
object GetApplyListService : ClubService<GetApplyListService.ApplyEntity, GetApplyListService.Param>(
    "/Club/getApplyList",
    { GetApplyListService.ApplyEntity(it.optBoolean("success")) }
) {
    /** The anchor whose group's requests are asked for. */
    class Param(val anchorId: String) : ParamsAny() {
        init {
            params["authorId"] = anchorId
        }
    }

    /** The answer: whether the server read the list. */
    data class ApplyEntity(val success: Boolean)
}
