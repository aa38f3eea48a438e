/*
 * Builds an H5WatchGroupListenerDispatcher together with the H5SyncHelper it needs. Callers pass
 * room identifiers and the sync holder instead of constructing the helper themselves.
 */
package com.bralefen.detail.watch.live.biz.h5

import android.app.Activity

import com.bralefen.detail.watch.live.biz.h5.dy.DyViewHolder
import com.bralefen.detail.watch.live.biz.h5.pkmethods.MultiPkMethodsDispatcher
import com.bralefen.detail.watch.live.biz.h5.sync.H5SyncHelper
import com.bralefen.detail.watch.live.sync.SyncDataFlowHolder
import com.bralefen.h5plugin.bean.JSBridgeBean

import kotlinx.coroutines.CoroutineScope

import org.json.JSONObject

fun createDispatcher(
    activity: Activity?,
    liveId: String,
    proomId: String,
    authorId: String,
    holder: SyncDataFlowHolder,
    pkMethodsDispatcher: MultiPkMethodsDispatcher,
    dyViewHolder: DyViewHolder?,
    scope: CoroutineScope,
    onNewSync: (Map<String, JSONObject?>) -> Unit,
    registerCallback: (String?, String?, JSONObject?) -> Unit,
    multiLinkMicCallBack: (JSBridgeBean) -> Unit,
    gradualConfigCallBack: (String, JSONObject?) -> Unit
): H5WatchGroupListenerDispatcher {
    // Only the sync helper receives the room ids, holder, scope and onNewSync. The dispatcher gets
    // the helper plus the remaining arguments unchanged.
    val syncHelper = H5SyncHelper(holder, liveId, proomId, authorId, scope, onNewSync)
    return H5WatchGroupListenerDispatcher(
        activity,
        syncHelper,
        pkMethodsDispatcher,
        dyViewHolder,
        registerCallback,
        multiLinkMicCallBack,
        gradualConfigCallBack
    )
}
