package com.bralefen.keybroad.keybroadlayout

import com.bralefen.utils.LivingLog

/** Writes this text to the debug log under the keyboard layout's tag. */
val String.debugE: Unit
    get() = LivingLog.e("KeyBroadLayout", this)
