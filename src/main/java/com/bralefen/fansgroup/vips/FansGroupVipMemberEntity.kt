/*
 * One VIP slot as sent by the server; userInfo is null when the slot is empty.
 */
package com.bralefen.fansgroup.vips

import com.bralefen.bean.AuchorBean

data class FansGroupVipMemberEntity(
    val anchorUid: String,
    val name: String,
    val position: Int,
    val userInfo: AuchorBean?,
    val editable: Boolean
)
