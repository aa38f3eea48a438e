/*
 * Request parameters for charge prices: a fixed "f" value plus the anchor uid.
 */
package com.bralefen.fansgroup.charge

import com.bralefen.kotlin.Params

class GetChargeParams(val anchorId: String) : Params() {
    init {
        params["f"] = "android_new"
        params["anchor_uid"] = anchorId
    }
}
