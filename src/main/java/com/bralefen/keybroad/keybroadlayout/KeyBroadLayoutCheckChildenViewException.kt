package com.bralefen.keybroad.keybroadlayout

/** A module's panel view is missing or does not sit in a KeyBroadLayout. */
class KeyBroadLayoutCheckChildenViewException(message: String) : RuntimeException(message)
