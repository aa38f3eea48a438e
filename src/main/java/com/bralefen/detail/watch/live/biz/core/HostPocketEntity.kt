/*
 * Holds the account and world red packet that getPocket maps from the wallet reply's "data"
 * object.
 */
package com.bralefen.detail.watch.live.biz.core

import androidx.annotation.Keep
import com.bralefen.bean.wallet.GetPocketWorldRedPKGBean
import com.bralefen.wallet.bean.PocketBean

@Keep
data class HostPocketEntity(
    val account: PocketBean?,
    val world_redpacket: GetPocketWorldRedPKGBean?
)
