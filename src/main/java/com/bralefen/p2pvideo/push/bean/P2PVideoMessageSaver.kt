/*
 * Holds at most one pending video invite in a lazily created instance reached through inline,
 * whose getter is synchronized.
 */
package com.bralefen.p2pvideo.push.bean

import com.bralefen.push.bean.P2PVideoInviteBean

class P2PVideoMessageSaver private constructor() {

    var invite: P2PVideoInviteBean? = null

    fun cancelInvite(cancel: P2PVideoUserCancelBean) {
        invite?.let {
            // A cancel clears the stored invite only when its inviteid matches, so a cancel for
            // another invite leaves it in place.
            if (cancel.inviteid == it.inviteid) {
                invite = null
            }
        }
    }

    fun clearInvite() {
        invite = null
    }

    companion object {

        private var instance: P2PVideoMessageSaver? = null
            get() {
                if (field == null) {
                    field = P2PVideoMessageSaver()
                }
                return field
            }

        @get:Synchronized val inline: P2PVideoMessageSaver
            get() = instance!!
    }

}
