package com.bralefen.live.guesslike

/** Loads the live channels of the "more lives" list. */
class LiveChannelDataLoader {
    /** A host screen that loads the channels for the guess-you-like dialog; the dialog only hands it on. */
    interface ChannelLoadHelper
}
