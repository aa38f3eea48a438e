/*
 * Holds three lists of caption items (gift, fans, watch) and keeps whatever ServerData is passed
 * to storeData.
 */
package com.bralefen.live.quit.caption

import com.bralefen.bean.feed.IStoreData
import com.bralefen.bean.feed.ServerData

data class EndCaptionEntity(
    val gift: List<CaptionItemEntity>,
    val fans: List<CaptionItemEntity>,
    val watch: List<CaptionItemEntity>) : IStoreData {
    private var serverData: ServerData? = null
    /**
     * False only when all three lists are empty.
     */
    val hasAnyItems: Boolean
        get() = gift.isNotEmpty() || fans.isNotEmpty() || watch.isNotEmpty()
    override fun storeData(serverData: ServerData?) {
        this.serverData = serverData
    }

}
