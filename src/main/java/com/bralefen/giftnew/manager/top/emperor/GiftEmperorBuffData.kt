/*
 * Gift-panel state for the emperor buff bar: whether a buff is running and for which author, with
 * visibility inherited from the base gift data.
 */
package com.bralefen.giftnew.manager.top.emperor

import com.bralefen.imgift.data.BaseGiftData

open class GiftEmperorBuffData(
    val authorId: String? = null,
    val liveId: String? = null,
    var isEmperorBuffStart: Boolean? = false,
    var emperorAuthor: EmperorAuthor? = null
) : BaseGiftData()
