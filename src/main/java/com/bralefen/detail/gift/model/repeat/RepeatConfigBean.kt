/*
 * Immutable data holder, extending BaseBean, that pairs a list of GiftCustomRepeatBean entries
 * with anchor, room, app, three business-level and user identifiers.
 */
package com.bralefen.detail.gift.model.repeat

import com.bralefen.detail.gift.model.GiftCustomRepeatBean
import com.lidroid.xutils.BaseBean

data class RepeatConfigBean(
    val anchor_uid: String,
    val room_id: String,
    val public_room_id: String,
    val appname: String,
    val business_level_1: String,
    val business_level_2: String,
    val business_level_3: String,
    val uid: String,
    val list: List<GiftCustomRepeatBean>
) : BaseBean()
