/*
 * Parses a JSON object into a BattleReportBoardDisplayEntity, which setBattleBoard uses as its
 * request parser.
 */
package com.bralefen.pk.competition

import com.engine.utils.JSONUtils
import com.bralefen.bean.feed.IParser
import org.json.JSONObject

object BattleReportBoardItemEntityParser : IParser<BattleReportBoardDisplayEntity> {

    override fun parse(json: JSONObject?): BattleReportBoardDisplayEntity {
        // A null json becomes the text "null" in this template.
        return JSONUtils.fromJson(BattleReportBoardDisplayEntity::class.java, "$json")
    }
}
