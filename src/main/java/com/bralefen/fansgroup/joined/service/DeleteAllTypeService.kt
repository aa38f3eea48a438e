/*
 * Sends a remove-all request whose path depends on the FansType given to the constructor, reusing
 * DeleteAllExpireService's Params and Result types. It can also be used through GetServiceE.
 * Unlike the other services here, it has a public constructor, so each call site builds its own
 * instance for its type.
 */
package com.bralefen.fansgroup.joined.service

import com.bralefen.XpackConfig
import com.bralefen.fansgroup.FansType
import com.bralefen.fansgroup.mine.service.DeleteAllExpireService
import com.bralefen.kotlin.GetServiceE
import com.bralefen.network.ClubService
import org.json.JSONObject

class DeleteAllTypeService(type:FansType): ClubService<DeleteAllExpireService.Result, DeleteAllExpireService.Params>(
    path = buildPath(type),
    converter = { parseDeleteAllResult(it) }
), GetServiceE<DeleteAllExpireService.Params, DeleteAllExpireService.Result>{
    companion object{
        /**
         * SUPER selects removeAllSuper; any other type falls through to removeAll.
         */
        private fun buildPath(type:FansType):String{
            return if(type == FansType.SUPER)
                "/Club/removeAllSuper?f=${XpackConfig.getFrom()}"
            else "/Club/removeAll?f=${XpackConfig.getFrom()}"
        }
        /**
         * A missing toast key yields an empty string, not an error.
         */
        private fun parseDeleteAllResult(json: JSONObject): DeleteAllExpireService.Result {
            val toast = json.optString("toast", "")
            return DeleteAllExpireService.Result(toast)
        }
    }
}
