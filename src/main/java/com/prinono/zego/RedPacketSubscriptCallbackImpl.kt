/*
 * Relays red-packet events to a target looked up through getRef on every call, so the target can
 * change or disappear between calls; when getRef yields null the event is dropped. Each method
 * logs its arguments, then forwards them unchanged, except that a null skin item is not forwarded.
 */
package com.prinono.zego

import com.bralefen.bean.RenqiRedPacketInfo
import com.bralefen.bean.wallet.WorldRedPacketItemBean

class RedPacketSubscriptCallbackImpl(val getRef:() -> RedPacketSubscriptCallback?): RedPacketSubscriptCallback {

    override fun configWorldRedPacketSkin(itemBean: WorldRedPacketItemBean?) {
        logger{"configWorldRedPacketSkin() called with: itemBean = $itemBean"}
        RuntimeException("configWorld")

        // A null item ends the call here, whereas updateWorldRedPacket passes a null bean on to
        // the target.
        if(itemBean == null) return
        getRef()?.configWorldRedPacketSkin(itemBean)
    }

    override fun setRenqiRedPacketTime(time: Long) {
        logger {
            "setRenqiRedPacketTime() called with: time = $time"
        }
        RuntimeException("setRenqi")
        getRef()?.setRenqiRedPacketTime(time)
    }

    override fun setWorldRedPacketTime(time: String?) {
        logger {
            "setWorldRedPacketTime() called with: time = $time"
        }
        RuntimeException("setWorld")
        getRef()?.setWorldRedPacketTime(time)
    }

    override fun updateRenqiRedPacketStatus(status: Int) {
        logger {
            "updateRenqiRedPacketStatus() called with: status = $status"
        }
        RuntimeException("updateRenqi")
        getRef()?.updateRenqiRedPacketStatus(status)
    }

    override fun updateWorldRedPacket(worldRedPacket: WorldRedPacketItemBean?, relateId: String?) {
        logger {
            "updateWorldRedPacket() called with: worldRedPacket = $worldRedPacket, relateId = $relateId"
        }
        RuntimeException("updateWorld")
        getRef()?.updateWorldRedPacket(worldRedPacket, relateId)
    }

    override fun onFetchLiveShareRedPacket(
        renqiRedPacketInfo: RenqiRedPacketInfo,
        isHost: Boolean,
        isStart: Boolean
    ) {
        // The target is fetched once so that the ref written to the log is the same instance that
        // receives the call; a second getRef could return a different one or null.
        val ref = getRef()
        logger {
            "onFetchLiveShareRedPacket() called with:ref=${ref}, renqiRedPacketInfo = $renqiRedPacketInfo, isHost = $isHost, isStart = $isStart"
        }
        RuntimeException("onFetch")
        ref?.onFetchLiveShareRedPacket(renqiRedPacketInfo, isHost, isStart)
    }

    override fun onLiveShareRedPacketEnd() {
        RuntimeException("onLiveSHareRed")
        getRef()?.onLiveShareRedPacketEnd()
    }


    companion object {
        const val TAG = "RedPacketSubscript"
    }

}
