package com.bralefen.main.drawer

import android.util.Log

/** Writes the text to the debug log under the drawer's tag. */
internal fun String.log() {
    Log.d("MainDrawer", this)
}
