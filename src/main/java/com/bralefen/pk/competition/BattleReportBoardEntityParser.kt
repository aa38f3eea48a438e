/*
 * Builds a BattleReportBoardEntity by turning the JSON object into a string and passing it to
 * JSONUtils.fromJson.
 */
package com.bralefen.pk.competition

import com.engine.utils.JSONUtils
import com.bralefen.bean.feed.IParser
import org.json.JSONObject

object BattleReportBoardEntityParser : IParser<BattleReportBoardEntity> {
    override fun parse(jsonObject: JSONObject?): BattleReportBoardEntity {
       return JSONUtils.fromJson(BattleReportBoardEntity::class.java,jsonObject.toString())
    }
}
