/*
 * Response model for the stop-live request, holding an optional BaseDesc.
 */
package com.bralefen.personparty.info

import com.lidroid.xutils.BaseBean

data class PersonLiveStopInfo(
    val base: BaseDesc?
) : BaseBean()
