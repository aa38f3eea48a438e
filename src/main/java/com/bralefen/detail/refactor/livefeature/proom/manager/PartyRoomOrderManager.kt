package com.bralefen.detail.refactor.livefeature.proom.manager

/**
 * Seat orders of the party room: the watched room registers its link state here (null when it
 * goes), for the orders that ask it.
 */
class PartyRoomOrderManager private constructor() {
    var linkStatusGetter: PRoomLinkStatusGetter? = null
        private set

    fun registerLinkStatusGetter(getter: PRoomLinkStatusGetter?) {
        linkStatusGetter = getter
    }

    companion object {
        private val instance = PartyRoomOrderManager()

        @JvmStatic
        fun getInstance(): PartyRoomOrderManager = instance
    }
}
