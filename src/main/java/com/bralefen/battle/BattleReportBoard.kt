package com.bralefen.battle

import com.bralefen.pk.competition.BattleFansGroupTask
import com.bralefen.pk.competition.BattleReportBoardDisplayEntity
import com.bralefen.pk.competition.BattleReportBoardEntity
import com.bralefen.pk.competition.BattleReportBoardItemContent
import com.bralefen.pk.competition.ContractRankInfo

/**
 * The board that the room's battle report view shows: one activity (its name, picture, colour and
 * rank), built from the backend's display entity. The PK activity is a [PKBoard], any other a
 * [BattleBoard]; both carry the activity id as their board id.
 */
open class BattleReportBoard(
    val name: String?,
    val image: String?,
    val jumpUrl: String?,
    val fontColor: String?,
    val fontContent: String?,
    val rankMax: String?,
    val rankInfo: ContractRankInfo?,
    val scrollPlay: List<BattleReportBoardItemContent>?,
    val tasks: List<BattleFansGroupTask>?
)

class BattleBoard(val boardId: String?, entity: BattleReportBoardDisplayEntity) : BattleReportBoard(
    entity.activity_name, entity.live_image, entity.jump_url, entity.font_color, entity.font_content,
    entity.rank_max, entity.rank_info, entity.scroll_play, entity.all_task
)

class PKBoard(val boardId: String?, entity: BattleReportBoardDisplayEntity) : BattleReportBoard(
    entity.activity_name, entity.live_image, entity.jump_url, entity.font_color, entity.font_content,
    entity.rank_max, entity.rank_info, entity.scroll_play, entity.all_task
)

fun BattleReportBoardDisplayEntity.toBattleReportBoard(): BattleReportBoard =
    if (activity_id == BattleReportBoardEntity.BATTLE_BOARD_PK) PKBoard(activity_id, this) else BattleBoard(activity_id, this)
