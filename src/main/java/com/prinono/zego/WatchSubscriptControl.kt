package com.prinono.zego

import com.bralefen.bean.chat.BaseChat
import com.bralefen.detail.refactor.LiveStateListener
import com.bralefen.lashou.bean.LashouPushActivityBean

/**
 * All arguments are nullable. WatchSubscriptControlImpl forwards each call to a target that may be
 * absent.
 */
interface WatchSubscriptControl {
    fun handleChateBean(chatBean: BaseChat?)
    fun reset(mRelateid: String?, roomId: String?)
    fun setLiveStateListener(liveStateListener: LiveStateListener?)
    fun setVisibility(show: Boolean)
    fun syncWithRelateId(syncPullBean: MultiSyncData?, relateId: String?)
    fun updatePushActivity(dataInner: LashouPushActivityBean?)
    /** The room of [relateId] is left: its subscripts are reset. */
    fun release(relateId: String?) {
        reset(relateId, null)
    }
    /** The room of [token] (its relate id, also the room id of a watch room) is entered: its subscripts load. */
    fun onEnterRoom(token: String?) {
        reset(token, token)
    }
}
