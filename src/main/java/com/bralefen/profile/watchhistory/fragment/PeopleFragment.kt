package com.bralefen.profile.watchhistory.fragment

import com.engine.utils.JSONUtils
import com.bralefen.profile.watchhistory.helper.WatchHistoryNetBean
import org.json.JSONObject

/** The watched people of the watch history; here only the reading of their batch user info. */
class PeopleFragment {

    companion object {
        /**
         * The answer's data list, one [WatchHistoryNetBean] a user. No answer or no list gives an
         * empty list.
         */
        @JvmStatic
        fun parseWatchHistoryList(jsonObject: JSONObject?): List<WatchHistoryNetBean>? {
            val data = jsonObject?.optJSONArray("data") ?: return emptyList()
            return JSONUtils.fromJsonArray(Array<WatchHistoryNetBean>::class.java, data.toString()) ?: emptyList()
        }
    }
}
