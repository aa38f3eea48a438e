/*
 * Singleton that sends QuitGroupService.Params to the removeSelf path and reads a toast and an
 * offset from the reply. It is exposed through GetServiceE.
 */
package com.bralefen.fansgroup.joined.service

import com.bralefen.XpackConfig
import com.bralefen.kotlin.GetServiceE
import com.bralefen.network.ClubService
import org.json.JSONObject

class QuitGroupServiceImpl private constructor():
    ClubService<QuitGroupService.Result,QuitGroupService.Params>(
    path = "/Club/removeSelf?f=${XpackConfig.getFrom()}",
    converter = { parseQuitResult(it) }
), GetServiceE<QuitGroupService.Params, QuitGroupService.Result> {
    companion object{
        val instance = QuitGroupServiceImpl()
        /**
         * Both keys fall back to an empty string when absent, so a bare reply still yields a
         * Result.
         */
        private fun parseQuitResult(json: JSONObject): QuitGroupService.Result {
            val toast = json.optString("toast", "")
            val offset = json.optString("offset", "")
            return QuitGroupService.Result(toast,offset)
        }
    }
}
