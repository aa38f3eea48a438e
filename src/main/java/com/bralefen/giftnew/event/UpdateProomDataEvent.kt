/*
 * Delivers proom gift author data to the panel; the data may be null.
 */
package com.bralefen.giftnew.event

import com.bralefen.giftnew.manager.authorlist.proom.ProomGiftAuthorData

data class UpdateProomDataEvent(
    private val from: String,
    val proomGiftAuthorData: ProomGiftAuthorData?,
) : GiftPanelEvent(from)
