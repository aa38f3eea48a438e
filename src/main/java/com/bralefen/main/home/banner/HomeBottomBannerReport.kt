/*
 * Defines the endpoint for bottom banner reports on the message host. It takes
 * LiveBusinessMainParam and expects a Unit response.
 */
package com.bralefen.main.home.banner

import androidx.compose.runtime.internal.StabilityInferred
import com.bralefen.network.HttpConstant
import com.bralefen.network.LiveServiceNetX

@StabilityInferred(parameters = 1)
object HomeBottomBannerReport :
    LiveServiceNetX<Unit, LiveBusinessMainParam>(
        "https://${HttpConstant.MESSAGE_HOST}/message/bottomBannerReport",
        { Unit },
        Unit::class.java
    )
