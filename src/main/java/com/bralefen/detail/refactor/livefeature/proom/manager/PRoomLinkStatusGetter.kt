package com.bralefen.detail.refactor.livefeature.proom.manager

import android.app.Activity

/** The party room's link state as the room's seat orders ask it, and the link actions they take. */
interface PRoomLinkStatusGetter {
    fun isLinking(): Boolean

    fun exitLink()

    fun joinSeat(roomId: String)

    fun getActivity(): Activity?
}
