package com.bralefen.guard.dialog.holder

/** The random-expedition panel: the offers, an invasion running, an invasion ended. */
enum class RandomExpeditionState {
    INVADE_INFO, INVADE_ONGOING, INVADE_END
}
