/*
 * Cancels auto-renewal through the same AutoChargeParam and AutoChargeResult types as
 * AutoChargeService, differing only in the path it targets.
 */
package com.bralefen.fansgroup.joined.service

import com.bralefen.XpackConfig
import com.bralefen.network.ClubService
import org.json.JSONObject

class CancelAutoChargeService private constructor() :
    ClubService<AutoChargeResult, AutoChargeParam>(
        path = "/Club/cancelAutoRenewal?f=${XpackConfig.getFrom()}",
        converter = { parseCancelAutoChargeResult(it) },
        checkData = false
    ){
    companion object {
        val instance = CancelAutoChargeService()
        /**
         * No field of json is read, so any reply becomes AutoChargeResult(Unit).
         */
        private fun parseCancelAutoChargeResult(json: JSONObject): AutoChargeResult {
            return AutoChargeResult(Unit)
        }
    }
}
