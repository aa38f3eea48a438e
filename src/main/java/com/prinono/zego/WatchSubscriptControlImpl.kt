/*
 * Forwards every WatchSubscriptControl call to the control returned by getRef, resolving it afresh
 * on each call; when none is present the call does nothing. release and onEnterRoom are not
 * overridden, so their defaults call this class's reset, which forwards in turn.
 */
package com.prinono.zego

import com.bralefen.bean.chat.BaseChat
import com.bralefen.detail.refactor.LiveStateListener
import com.bralefen.lashou.bean.LashouPushActivityBean

class WatchSubscriptControlImpl(val getRef: () -> WatchSubscriptControl?):WatchSubscriptControl {
    /**
     * A getter rather than a stored field, so getRef runs on each access.
     */
    val rlActivitySubscript: WatchSubscriptControl? get() = getRef()
    override fun handleChateBean(chatBean: BaseChat?) {
        rlActivitySubscript?.handleChateBean(chatBean)
    }

    override fun reset(mRelateid: String?, roomId: String?) {
        rlActivitySubscript?.reset(mRelateid, roomId)
    }

    override fun setLiveStateListener(liveStateListener: LiveStateListener?) {
        rlActivitySubscript?.setLiveStateListener(liveStateListener)
    }

    override fun setVisibility(show: Boolean) {
        rlActivitySubscript?.setVisibility(show)
    }

    override fun syncWithRelateId(syncPullBean: MultiSyncData?, mRelateid: String?) {
        rlActivitySubscript?.syncWithRelateId(syncPullBean,mRelateid)
    }

    override fun updatePushActivity(dataInner: LashouPushActivityBean?) {
        rlActivitySubscript?.updatePushActivity(dataInner)
    }

}
