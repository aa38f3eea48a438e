package com.bralefen.utils

/** Where the device plays sound: its speaker, a wired headset or a Bluetooth headset. */
enum class AudioRoute {
    SPEAKER,
    WIRED_HEADSET,
    BLUETOOTH
}
