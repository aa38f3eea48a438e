/*
 * Runs the club page request for a room and hands back the response converted into
 * BossClubPageInfo. The room info is used twice: it is flattened into service params for the
 * request, then passed again so the title and bottom bar can be built from the response.
 */
package com.bralefen.bossclub.main

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.kotlin.map

class BossClubPageUseCase : UseCase<BossClubPageInfo, BossClubPageUseCase.PageParams>() {
    data class PageParams(val roomInfo: RoomInfo)

    override fun run(params: PageParams, onResult: (Either<Failure, BossClubPageInfo>) -> Unit) {
        BossClubPageService.run(toServiceParams(params)) { either ->
            val mapped = either.map {
                // The same roomInfo that built the request is carried into the conversion for the
                // title and privilege arguments.
                it.toPageInfo(params.roomInfo)
            }
            onResult(mapped)
        }
    }

    private fun toServiceParams(params: PageParams): PageServiceParams {
        val roomInfo = params.roomInfo
        return PageServiceParams(
            roomInfo.roomId,
            roomInfo.roomName,
            roomInfo.roomIcon,
            roomInfo.chatId
        )
    }
}
