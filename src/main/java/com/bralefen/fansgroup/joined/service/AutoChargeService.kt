/*
 * Sends an auto-renewal sign-up request built from AutoChargeParam, with the f query value read
 * from XpackConfig when the single instance is built; the reply body is not used.
 */
package com.bralefen.fansgroup.joined.service

import com.bralefen.XpackConfig
import com.bralefen.network.ClubService
import org.json.JSONObject

class AutoChargeService private constructor() :
    ClubService<AutoChargeResult, AutoChargeParam>(
        path = "/Club/signAutoRenewal?f=${XpackConfig.getFrom()}",
        converter = { parseAutoChargeResult(it) },
        checkData = false
    ){
    companion object {
        val instance = AutoChargeService()
        /**
         * The json argument is never read, so every reply maps to the same empty result.
         */
        private fun parseAutoChargeResult(json: JSONObject): AutoChargeResult {
            return AutoChargeResult(Unit)
        }
    }
}
