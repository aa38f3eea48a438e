package com.bralefen.dispatch

/** Asks the watched room to open a private chat with the user [uid]. */
class LiveAndWatchShowChatEventBus(val uid: Long)
