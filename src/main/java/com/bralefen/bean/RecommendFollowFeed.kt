/*
 * Builds a recommended-follow feed item from JSON, copying type and name and turning each "list"
 * entry into a RecommendUser through RecommendUser.fromJSON.
 */
package com.bralefen.bean

import com.bralefen.bean.feed.BaseFeed

import java.util.ArrayList

import org.json.JSONObject

class RecommendFollowFeed:BaseFeed() {

    var name:String? = null

    var recommends:List<RecommendUser>? = null

    var followCount:Int = 0

    companion object{
        fun fromJSON(jsonObject: JSONObject): RecommendFollowFeed? {
            val data = RecommendFollowFeed()
            data.type = jsonObject.optInt("type")
            data.name = jsonObject.optString("name")
            // A missing or empty "list" leaves recommends null rather than empty, and entries that
            // are not JSON objects parse to null and are dropped.
            jsonObject.optJSONArray("list")?.takeIf { it.length() > 0 }?.let { array ->
                ArrayList<RecommendUser>().also {
                    for (index in 0 until array.length()){
                        RecommendUser.fromJSON(array.optJSONObject(index))?.let{ recommend ->
                            it.add(recommend)
                        }
                    }
                    data.recommends = it
                }
            }

            return data
        }
    }
}
