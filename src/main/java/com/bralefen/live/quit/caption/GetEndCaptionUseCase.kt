/*
 * Turns fetched caption data into display groups. run asks the service for an EndCaptionEntity and
 * maps it with mapEntity before the result reaches onResult. mapEntity builds up to three groups,
 * each with a fixed title, a fixed icon URL and the toStr() text of its items. The groups come in
 * the order gift, watch, fans, which differs from the entity's field order.
 */
package com.bralefen.live.quit.caption

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.kotlin.UseCase

class GetEndCaptionUseCase(private val service: GetService<GetEndCaptionParams, EndCaptionEntity>) :
    UseCase<List<CaptionGroup>, GetEndCaptionParams>() {
    override fun run(params: GetEndCaptionParams, onResult: (Either<Failure, List<CaptionGroup>>) -> Unit) {
        service.request(params, onResult, ::mapEntity)
    }

    companion object {
        fun mapEntity(entity: EndCaptionEntity): List<CaptionGroup> {
            val groups = mutableListOf<CaptionGroup>()
            // Each empty list adds no group; for example, an entity with only fans items yields a
            // single group, and all-empty input yields an empty list.
            if (entity.gift.isNotEmpty())
                groups.add(
                    CaptionGroup(
                        name = "本场最豪",
                        names = entity.gift
                            .map { it.toStr() },
                        icon = "http://p5.images.example/t0199b5f89b2f3b0fae.png"))
            if (entity.watch.isNotEmpty())
                groups.add(
                    CaptionGroup(
                        name = "感谢陪伴",
                        names = entity.watch
                            .map { it.toStr() },
                        icon = "http://p1.images.example/t012509de6933b70c80.png"))
            if (entity.fans.isNotEmpty())
                groups.add(
                    CaptionGroup(
                        name = "新增真爱粉",
                        names = entity.fans
                            .map { it.toStr() },
                        icon = "http://p0.images.example/t01aa79ec82a4a199ca.png"))
            return groups
        }
    }
}
