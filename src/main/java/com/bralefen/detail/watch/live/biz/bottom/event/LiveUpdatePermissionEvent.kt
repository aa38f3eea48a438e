/*
 * Wraps an optional PRoomPermission in a LiveBottomEvent; two events are equal when their
 * permissions are equal by PRoomPermission's own equals, or both are null.
 */
package com.bralefen.detail.watch.live.biz.bottom.event

import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission

class LiveUpdatePermissionEvent(val permission: PRoomPermission?): LiveBottomEvent() {

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other !is LiveUpdatePermissionEvent)
            return false
        if (permission != other.permission)
            return false
        return true
    }

    override fun hashCode(): Int {
        // A null permission hashes to 0; otherwise the hash comes from PRoomPermission.
        return permission?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "LiveUpdatePermissionEvent(pRoomPermission=$permission)"
    }
}
