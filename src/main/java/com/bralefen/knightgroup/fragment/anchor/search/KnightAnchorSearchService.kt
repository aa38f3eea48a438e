/*
 * Binds the search request to the SearchUser endpoint and turns each JSON response into a
 * KnightAnchorSearchInfo through parseInfo.
 */
package com.bralefen.knightgroup.fragment.anchor.search

import com.bralefen.network.HttpConstant
import com.bralefen.network.LiveServiceNetX
import org.json.JSONObject

object KnightAnchorSearchService : LiveServiceNetX<KnightAnchorSearchInfo, KnightAnchorSearchParams>(
    HttpConstant.SEARCH.SearchUser,
    ::parseInfo, KnightAnchorSearchInfo::class.java,
    method = 1
)

private fun parseInfo(it: JSONObject): KnightAnchorSearchInfo {
    return KnightAnchorSearchInfo.fromJSON(it)
}
