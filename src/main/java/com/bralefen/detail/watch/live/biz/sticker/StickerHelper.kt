/*
 * Feeds a shared sync-state map into a StickerContainerFragment for one relateId. Two pipelines
 * each pick one entry, "live_sticker" or "anchor_program_list", and ignore updates whose version v
 * has not changed. Each parses the entry's data payload into a sticker or program object and hands
 * it to syncSticker or syncProgram. A separate helper reports whether either entry is present.
 */
package com.bralefen.detail.watch.live.biz.sticker

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.engine.utils.JSONUtils
import com.bralefen.lifecycle.repeatOnLifecycleState
import com.bralefen.live.pannel.program.ProgramSyncData
import com.bralefen.live.view.sticker.v2.StickerSyncData
import com.prinono.zego.SyncKey
import com.prinono.zego.SyncValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

fun StickerContainerFragment.config(syncFlow: StateFlow<Map<SyncKey.KeyOfSyncKey, SyncValue>>,relateId: String){
    //处理贴纸
    syncFlow
        .map { it[SyncKey.KeyOfSyncKey("live_sticker", relateId)] }
        // only react when the sync version changes
        .distinctUntilChangedBy { stickerSyncData -> stickerSyncData?.v }
        .map {
            val stickerSyncData = it?.data
           // A missing key or null data yields null, and that null is still passed to syncSticker
           // rather than filtered out.
           return@map stickerSyncData?.let {  JSONUtils.fromJson(StickerSyncData::class.java,stickerSyncData.toString()) }
        }
        .apply {
            // Because syncFlow is a StateFlow, collection starts with its current map, so existing
            // sticker state is applied immediately.
            lifecycleScope.launch {
                repeatOnLifecycleState(Lifecycle.State.CREATED) {
                    collect {  stickerSyncData->
                        syncSticker(stickerSyncData)
                    }
                }
            }
        }
    syncFlow
        .map { it[SyncKey.KeyOfSyncKey("anchor_program_list", relateId)] }
        // only react when the sync version changes
        .distinctUntilChangedBy { syncData -> syncData?.v }
        .map {
            val data = it?.data
            return@map data?.let {  JSONUtils.fromJson(ProgramSyncData::class.java,data.toString()) }
        }
        .apply {
            lifecycleScope.launch {
                repeatOnLifecycleState(Lifecycle.State.CREATED) {
                    collect {programSyncData->
                        syncProgram(programSyncData,relateId)
                    }
                }
            }
        }
}
/**
 * WhileSubscribed runs the mapping only while collectors exist, and the flow reads false until the
 * first mapped value arrives.
 */
fun StateFlow<Map<SyncKey.KeyOfSyncKey, SyncValue>>.hasStickerInfo(relateId: String,scope:CoroutineScope): StateFlow<Boolean> = map {
    it[SyncKey.KeyOfSyncKey("live_sticker",relateId)] != null
            ||  it[SyncKey.KeyOfSyncKey("anchor_program_list",relateId)] != null
}.stateIn(scope, SharingStarted.WhileSubscribed(), false)
