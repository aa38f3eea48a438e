/*
 * Chooses the concrete AbstractRankInfo subclass for a JSON object from the keys it carries, then
 * passes the same element back to Gson to build that subclass.
 */
package com.bralefen.pk.competition

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

object AbstractRankInfoAdapter : JsonDeserializer<AbstractRankInfo> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): AbstractRankInfo? {
        if (json == null) {
            return null
        }
        val jsonObject = json.asJsonObject
        // Any badge/count field means a PkRankInfo, otherwise a RankInfo
        return when {
            jsonObject.has("badge_id")
                    || jsonObject.has("badge")
                    || jsonObject.has("total_count")
                    || jsonObject.has("have_count") -> {
                // Delegating avoids recursion, because the adapter is registered only for
                // AbstractRankInfo itself; a null context gives null.
                context?.deserialize(json, PkRankInfo::class.java)
            }
            else -> {
                context?.deserialize(json, RankInfo::class.java)
            }
        }
    }
}
