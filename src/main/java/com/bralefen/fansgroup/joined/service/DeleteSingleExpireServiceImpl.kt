/*
 * Singleton implementation of DeleteSingleExpireService. It sends Params to the deleteSelf path
 * and reads toast, is_have_expired and offset from the reply.
 */
package com.bralefen.fansgroup.joined.service

import com.bralefen.XpackConfig
import com.bralefen.network.ClubService
import org.json.JSONObject

class DeleteSingleExpireServiceImpl private constructor():
    ClubService<DeleteSingleExpireService.Result, DeleteSingleExpireService.Params>(
        path = "/Club/deleteSelf?f=${XpackConfig.getFrom()}",
        converter = { parseDeleteSingleResult(it) }
    ), DeleteSingleExpireService{
    companion object{
        val instance = DeleteSingleExpireServiceImpl()
        private fun parseDeleteSingleResult(json: JSONObject): DeleteSingleExpireService.Result {
            val toast = json.optString("toast", "")
            // An absent is_have_expired defaults to true. An absent offset becomes empty, and
            // Params then omits it on a follow-up call.
            val is_have_expired = json.optBoolean("is_have_expired", true)
            val offset = json.optString("offset", "")
            return DeleteSingleExpireService.Result(toast,is_have_expired,offset)
        }
    }
}
