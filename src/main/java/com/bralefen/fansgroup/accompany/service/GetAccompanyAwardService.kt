/*
 * Declares a fetch service that maps an anchor uid to a list of award details.
 */
package com.bralefen.fansgroup.accompany.service

import com.bralefen.kotlin.GetServiceE
import com.bralefen.network.PaymentParam

interface GetAccompanyAwardService :
    GetServiceE<GetAccompanyAwardService.Param, List<GetAccompanyGiftService.Detail>> {
    data class Param(private val anchor_uid: String) : PaymentParam() {
        init {
            // The uid is put into the request params as soon as a Param is built.
            params()["anchor_uid"] = anchor_uid
        }
    }
}
