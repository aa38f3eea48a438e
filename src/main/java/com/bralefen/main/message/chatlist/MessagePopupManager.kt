package com.bralefen.main.message.chatlist

/**
 * The private-message pop-up over a room (written for the build from the room tip's check, which
 * shows its bubble only while no such pop-up is up). Opening the pop-up belongs to the part that
 * shows it (GameBase, PlayView); until then none is up.
 */
class MessagePopupManager {
    companion object {
        @Volatile
        private var showing = 0

        /** True while no message pop-up covers the room. */
        @JvmStatic
        fun canShowPopup(): Boolean = showing == 0
    }
}
