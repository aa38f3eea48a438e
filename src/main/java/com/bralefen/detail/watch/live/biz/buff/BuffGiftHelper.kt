/*
 * Turns the synced key-value state into a stream of buff price events for one author. It picks the
 * "buff_price" entry for that author and skips repeats with the same v. It then parses the payload
 * into a BuffPrice, or emits None when the entry does not exist.
 */
package com.bralefen.detail.watch.live.biz.buff

import com.engine.logfile.logMessage
import com.engine.utils.JSONUtils
import com.prinono.zego.SyncKey
import com.prinono.zego.SyncValue
import com.prinono.zego.bean.HostSyncPullBean
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.mapNotNull

fun StateFlow<Map<SyncKey.KeyOfSyncKey, SyncValue>>.mapBuffPrice(
    authorId: String,
): Flow<SealedBuffPrice> {
    val key = SyncKey.KeyOfSyncKey("buff_price", authorId)
    // Snapshots that lack the key emit nothing, not None.
    return mapNotNull { data -> data[key] }
        .distinctUntilChangedBy { it.v }
        .mapNotNull {
            if (it.exists()) {
                val data = it.data.toString()
                val buffPrice = JSONUtils.fromJson(HostSyncPullBean.BuffPrice::class.java, data)
                if (buffPrice != null) {
                    SealedBuffPrice.BuffPriceWrapper(buffPrice)
                } else {
                    // A payload that fails to parse is logged and dropped.
                    logMessage("mapBuffPrice", "mapBuffPrice buffPrice is null,data:$data")
                    null
                }
            } else {
                SealedBuffPrice.None
            }
        }
}
