package com.bralefen.fansgroup

import com.bralefen.XpackConfig
import com.bralefen.network.ClubService

import org.json.JSONObject

/**
 * Posted, as every ClubService request is; the only instance is the shared one below.
 */
class ClubAutoRenewService private constructor() : ClubService<ClubAutoRenewResult, ClubAutoRenewParams>("/Club/signAutoRenewal?f=" + XpackConfig.a(), {
    json: JSONObject ->
    parseResponse(json)
}) {

    companion object {
        val instance = ClubAutoRenewService()

        /**
         * The response body is ignored; every parsed reply gives the same result.
         */
        private fun parseResponse(response: JSONObject): ClubAutoRenewResult {
            return ClubAutoRenewResult(Unit)
        }
    }
}
