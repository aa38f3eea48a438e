/*
 * Decides once per gesture whether a drag belongs to the public chat list or to an ancestor view
 * that switches rooms. setSnapshot or reset puts the owner back to PENDING. resolveOwner keeps
 * returning PENDING until either delta exceeds touch slop, then keeps that owner until the next
 * reset. getOwner turns a still-undecided gesture into PUBLIC_CHAT.
 */
package com.bralefen.detail.watch.live.biz.gradual

import kotlin.math.abs

internal class PublicChatRoomSwitchGestureArbitrator {
    private var snapshot: PublicChatGestureSnapshot? = null
    private var owner: PublicChatGestureOwner = PublicChatGestureOwner.PENDING
    fun reset() {
        owner = PublicChatGestureOwner.PENDING
        snapshot = null
    }

    fun setSnapshot(snapshot: PublicChatGestureSnapshot) {
        owner = PublicChatGestureOwner.PENDING
        this.snapshot = snapshot
    }

    fun resolveOwner(deltaX: Float, deltaY: Float, touchSlop: Int): PublicChatGestureOwner {
        if (owner != PublicChatGestureOwner.PENDING) {
            return owner
        }
        if (abs(deltaX) <= touchSlop && abs(deltaY) <= touchSlop) {
            return owner
        }
        // Example with slop 8: dx=2, dy=-30 goes to ANCESTOR only if the snapshot allows a room
        // switch, while dy=30 stays with the chat list. A null snapshot counts as not allowed.
        val nextOwner = when {
            abs(deltaX) > abs(deltaY) -> PublicChatGestureOwner.ANCESTOR
            deltaY >= 0f -> PublicChatGestureOwner.PUBLIC_CHAT
            snapshot?.isRoomSwitchAllowed() == true -> PublicChatGestureOwner.ANCESTOR
            else -> PublicChatGestureOwner.PUBLIC_CHAT
        }
        owner = nextOwner
        return nextOwner
    }

    fun getOwner(): PublicChatGestureOwner {
        if (owner == PublicChatGestureOwner.PENDING) {
            // 仍未判定时默认交给公屏列表
            owner = PublicChatGestureOwner.PUBLIC_CHAT
        }
        return owner
    }
}
