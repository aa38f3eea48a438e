package com.bralefen.proom

import android.graphics.Rect
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkControlBean
import com.bralefen.live.layout.bean.FpsInfo
import com.bralefen.proom.bean.ProomUser

/** What a party room's dynamic layout reports to the room: clicks, seats and streams. */
interface ProomLayoutListener {
    fun onUserClick(puser: ProomUser?, type: Int)

    fun onUserRect(puser: ProomUser?, rect: Rect)

    /** The follow button of a user was clicked. */
    fun int2user(uid: String, userIcon: String?)

    fun onBlankClick()

    fun onSeatRole(seat: String, asHost: Boolean, asGuest: Boolean)

    fun onLinkControl(linkControl: LinkControlBean)

    fun onStopStream(uid: String)

    fun onStreamFps(uid: String?, streamBean: FpsInfo?)

    fun onPlayStream(uid: String?, sn: String?, pullUrl: String?, encode: String?, usign: String?, rect: Rect, viewPos: Int, muteAudio: Boolean)

    fun isHostMode(): Boolean

    fun isGuestMode(): Boolean

    fun onSpeaking(uid: String?, speak: Boolean)

    /** The anchor count of the room's anchor list was tapped. */
    fun onAnchorCountClick() {
    }
}
