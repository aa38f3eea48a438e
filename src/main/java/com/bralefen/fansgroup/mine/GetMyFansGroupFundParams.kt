/*
 * Builds the request parameters for one anchor's fan-group fund, keyed by anchor_uid.
 */
package com.bralefen.fansgroup.mine

import com.bralefen.kotlin.Params

class GetMyFansGroupFundParams(val anchor_uid: String) : Params() {
    init {
        paramMap()["anchor_uid"] = anchor_uid
        paramMap()["f"] = "android_new"
    }
}
