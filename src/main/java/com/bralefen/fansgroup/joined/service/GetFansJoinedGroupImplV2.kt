/*
 * Singleton that fetches the joined-club list from the V2 path and turns the whole reply JSON into
 * a JoinedClubInfoList.
 */
package com.bralefen.fansgroup.joined.service

import com.engine.utils.JSONUtils
import com.bralefen.XpackConfig
import com.bralefen.fansgroup.beanv3.JoinedClubInfoList
import com.bralefen.fansgroup.joined.usecase.GetJoinedFansGroupParams
import com.bralefen.network.ClubService
import org.json.JSONObject

class GetFansJoinedGroupImplV2 private constructor() :
    ClubService<JoinedClubInfoList, GetJoinedFansGroupParams>(
        path = "/Club/getMyJoinedClubV2?f=${XpackConfig.getFrom()}",
        converter = { parseJoinedGroupList(it) }
    )  {
    companion object {
        val instance = GetFansJoinedGroupImplV2()
        /**
         * The JSONObject is serialized back to a string and passed to JSONUtils.fromJson. The
         * field mapping therefore rests on JoinedClubInfoList's own layout, not on code here.
         */
        private fun parseJoinedGroupList(json: JSONObject): JoinedClubInfoList {
            return JSONUtils.fromJson(JoinedClubInfoList::class.java, json.toString())
        }

    }
}
